/*
 * Immutable period of clear or rainy weather, bounded by start and end values.
 */
package weather.forecast;

public final class TimeSpan {

    public enum PeriodKind {
        Clear,
        Rain,
    }

    public final PeriodKind kind;
    public final long start;
    public final long end;

    public TimeSpan(PeriodKind kind, long start, long end) {
        this.kind = kind;
        this.start = start;
        this.end = end;
    }

    /**
     * A non-positive start or an end of Long.MAX_VALUE marks an open span, so the result is
     * Long.MAX_VALUE and no subtraction is done.
     */
    public final long duration() {
        if (start <= 0) {
            return Long.MAX_VALUE;
        }
        if (end == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return end - start;
    }
}
