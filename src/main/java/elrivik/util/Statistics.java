/*
 * Linear interpolation helpers plus an accumulator that tracks count, sum and maximum.
 */
package elrivik.util;

public final class Statistics {
    private Statistics() {
    }

    public static int interpolate(int a, int b, float weight) {
        // Weight 0 gives a and 1 gives b; e.g. a=10, b=20, weight 0.25 gives round(12.5) = 13.
        return Math.round(a + (b - a) * weight);
    }

    public static float interpolate(float a, float b, float weight) {
        return a + (b - a) * weight;
    }

    /**
     * Running count, sum and maximum of the values added.
     */
    public static final class Accumulator {
        public int count = 0;
        /**
         * Held as a double, so many float values add up with less rounding loss.
         */
        private double sum = 0;
        private float max = 0;

        public void add(float value) {
            // The first value replaces the initial 0, so an all-negative input still gives its
            // true maximum.
            this.max = (this.count == 0) ? value : Math.max(this.max, value);
            this.sum += value;
            this.count++;
        }

        /** Zero when nothing was added. */
        public float mean() {
            return (this.count == 0) ? 0 : (float) (this.sum / this.count);
        }

        public int intMean() {
            // The float mean is rounded, e.g. 2.5 gives 3.
            return Math.round(mean());
        }

        /** Zero when nothing was added. */
        public int max() {
            return Math.round(this.max);
        }
    }
}
