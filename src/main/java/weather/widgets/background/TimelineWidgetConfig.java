/*
 * Per-widget settings for timeline widgets: a nested background mode plus a timeline mode ordinal
 * that defaults to WithCurrent.
 */
package weather.widgets.background;

import app.prefs.PreferenceField;

public class TimelineWidgetConfig {

  public final BackgroundConfig background = new BackgroundConfig();

  @PreferenceField(key = "Widget.Config.TimelineMode")
  public int timelineMode = TimelineMode.WithCurrent.ordinal();
}
