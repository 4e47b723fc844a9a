/*
 * Callback for radar playback position as a fraction, used to move the seek bar.
 */
package weather.components;

public interface RadarProgressListener {
    void onProgress(float progress);
}
