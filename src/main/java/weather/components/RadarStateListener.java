/*
 * Callback with no arguments for radar player state changes.
 */
package weather.components;

public interface RadarStateListener {
    void onStateChanged();
}
