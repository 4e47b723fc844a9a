/*
 * Stands in as an open-ended neighbour before and after the rendered window, so edge segments
 * always have a prev and a next. Only its start and end are usable; merge, render, canMerge and
 * getObservations all throw.
 */
package weather.components.forecast2;

import java.util.List;
import weather.forecast.ForecastEntry;

public final class BoundarySegment implements Segment {
    private long start;
    private long end;

    BoundarySegment(long startTime, long endTime){
        this.start = startTime;
        this.end = endTime;
    }

    /**
     * True only for the leading sentinel, and only when start is exactly its end plus one, which
     * is the window's startTime.
     */
    public static boolean startsAfter(final Segment prev, final long start) {
        return prev.getStart() == Long.MIN_VALUE && start == prev.getEnd() + 1;
    }

    public static boolean isNearStart(final Segment next, final long start) {
        // With the trailing sentinel from renderSegments, this holds when start is at least
        // endTime minus one hour (60*60*1000).
        return isOpenEnded(next) && start >= next.getStart() - 1 - 60 * 60 * 1000;
    }

    public static boolean isOpenEnded(final Segment next) {
        return next.getEnd() == Long.MAX_VALUE;
    }

    @Override
    public final long getStart() {
        return start;
    }

    @Override
    public final Segment merge(final Segment seg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void render(Verbosity v, Interval i, final Segment prev, final Segment next, final List<WeatherSummary> target) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getEnd() {
        return end;
    }

    @Override
    public final boolean canMerge(final Segment seg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ForecastEntry[] getObservations() {
        throw new UnsupportedOperationException();
    }
}
