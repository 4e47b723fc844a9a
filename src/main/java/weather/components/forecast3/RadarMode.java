/*
 * Three named modes; the enum itself has no behaviour attached.
 */
package weather.components.forecast3;

public enum RadarMode {
    MotionOnly,
    InputOnly,
    Full,
}
