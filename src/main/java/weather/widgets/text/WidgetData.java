package weather.widgets.text;

import app.prefs.PreferenceField;

/**
 * Stored widget state, with each field under its PreferenceField key. The strings default to empty,
 * not null.
 */
public final class WidgetData {

    @PreferenceField(key = "Widget.Icon.CloudId")
    public int cloudIconId;
    @PreferenceField(key = "Widget.Icon.PrecipId")
    public int precipIconId;
    @PreferenceField(key = "Widget.Main.Title")
    public String title = "";
    @PreferenceField(key = "Widget.Main.Desc")
    public String description = "";
    @PreferenceField(key = "Widget.Temperature")
    public String temperature = "";
    @PreferenceField(key = "Widget.Alerts")
    public boolean hasAlerts = false;
}
