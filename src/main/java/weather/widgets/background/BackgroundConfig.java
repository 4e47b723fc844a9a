/*
 * Stores the widget background mode as an enum ordinal, with Color as the default.
 */
package weather.widgets.background;

import app.prefs.PreferenceField;

public final class BackgroundConfig {

  @PreferenceField(key = "Widget.Config.BackgroundMode")
  public int mode = BackgroundMode.Color.ordinal();
}
