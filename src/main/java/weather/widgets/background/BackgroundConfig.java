package weather.widgets.background;

import app.prefs.Preference2;

public final class BackgroundConfig {

  /**
   * Holds a BackgroundMode ordinal, defaulting to Color.
   */
  @Preference2(key = "Widget.Config.BackgroundMode")
  public int mode = BackgroundMode.Color.ordinal();
}
