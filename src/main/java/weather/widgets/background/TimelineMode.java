/*
 * Timeline choices, stored as ordinals. WithCurrent puts a current-conditions entry first and
 * requests fewer timeline items.
 */
package weather.widgets.background;

public enum TimelineMode {
  WithCurrent, FullTimeline
}
