package weather.widgets.text;

import app.prefs.Preference2;

/**
 * Stored widget state, with each field under its Preference2 key. The strings default to empty,
 * not null.
 */
public final class WidgetData {

    @Preference2(key = "Widget.Icon.CloudId")
    public int cloudIconId;
    @Preference2(key = "Widget.Icon.PrecipId")
    public int precipIconId;
    @Preference2(key = "Widget.Main.Title")
    public String title = "";
    @Preference2(key = "Widget.Main.Desc")
    public String description = "";
    @Preference2(key = "Widget.Temperature")
    public String temperature = "";
    @Preference2(key = "Widget.Alerts")
    public boolean hasAlerts = false;
}
