/*
 * Background choices for widgets. Code stores and compares their ordinals, so reordering the
 * constants changes what saved values mean.
 */
package weather.widgets.background;

public enum BackgroundMode {
  None, Color, Light, Dark
}
