/*
 * Holds the panel widget's state between loadData and buildViews, with each field stored under its
 * PreferenceField key. Strings default to empty, lists start empty and are only appended to, and
 * style starts as CardBackground(true, 0, 0, 0).
 */
package weather.widgets.panel;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PreferenceField;

import weather.widgets.background.CardBackground;

public final class PanelWidgetData {

    @PreferenceField(key = "Widget.Panel.Icon.CloudId")
    public int cloudIconId;
    @PreferenceField(key = "Widget.Panel.Icon.PrecipId")
    public int precipIconId;
    /**
     * Unlike the other fields, style carries no PreferenceField key.
     */
    public CardBackground style = new CardBackground(true, 0, 0, 0);

    @PreferenceField(key = "Widget.Panel.Main.Title")
    public String title = "";
    @PreferenceField(key = "Widget.Panel.Main.Desc")
    public String description = "";
    @PreferenceField(key = "Widget.Panel.Temperature")
    public String temperature = "";
    @PreferenceField(key = "Widget.Panel.Address")
    public String address = "";
    @PreferenceField(key = "Widget.Panel.Timestamp")
    public String timestamp = "";
    @PreferenceField(key = "Widget.Panel.Alerts")
    public boolean hasAlerts = false;

    /**
     * The HUD lists are parallel: index i in each describes the same card, and buildViews reads as
     * many entries as hudDescs holds.
     */
    @PreferenceField(key = "Widget.Panel.Hud.Titles", elementType = String.class)
    public final List<String> hudTitles = new ArrayList<>();
    @PreferenceField(key = "Widget.Panel.Hud.Descs", elementType = String.class)
    public final List<String> hudDescs = new ArrayList<>();
    @PreferenceField(key = "Widget.Panel.Hud.Icons", elementType = Integer.class)
    public final List<Integer> hudIcons = new ArrayList<>();

    /**
     * Outfit drawable ids in display order; buildViews stops at the first outfit_plus entry.
     */
    @PreferenceField(key = "Widget.Panel.Otufit.Ids", elementType = Integer.class)
    public final List<Integer> outfitIds = new ArrayList<>();
}
