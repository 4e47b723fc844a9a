/*
 * Evenly spaced series of float samples, where sample i falls at start plus i steps.
 */
package weather.forecast;

/**
 * Class representing a weather forecast timeline
 */
public final class Timeline {

    public final float[] values;
    private final long start;
    final long step;

    public Timeline(float[] values, long start, long step) {
        this.values = values;
        this.start = start;
        this.step = step;
    }

    /**
     * A null values array counts as size zero.
     */
    public final int size() {
        if (values == null) {
            return 0;
        } else {
            return values.length;
        }
    }

    public final long timeAt(int i) {
        // The product is computed in long because step is a long. For example, start 1000, step 60
        // and i 3 give 1180.
        return start + i * step;
    }
}
