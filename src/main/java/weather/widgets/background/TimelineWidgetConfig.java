package weather.widgets.background;

import app.prefs.Preference2;

/**
 * Per-widget timeline settings; timelineMode holds a TimelineMode ordinal, defaulting to
 * WithCurrent.
 */
public class TimelineWidgetConfig {

  public final BackgroundConfig background = new BackgroundConfig();

  @Preference2(key = "Widget.Config.TimelineMode")
  public int timelineMode = TimelineMode.WithCurrent.ordinal();
}
