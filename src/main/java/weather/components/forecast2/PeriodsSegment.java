/*
 * Keeps all its entries in one ForecastPeriod builder. merge either absorbs the other segment into
 * that builder or hands both to a new SplitSegment. render emits one summary whose edge wording
 * depends on the neighbouring segments.
 */
package weather.components.forecast2;

import java.util.List;
import weather.forecast.ForecastEntry;

public final class PeriodsSegment implements SimpleSegment {
    private ForecastPeriod.PeriodBuilder builder = new ForecastPeriod.PeriodBuilder();

    public PeriodsSegment(final ForecastEntry... observations) {
        builder.addObservations(observations);
    }

    @Override
    public final long getStart() {
        return builder.startTime();
    }

    @Override
    public final Segment merge(final Segment seg) {
        // A uniform segment at least as large as this one becomes the second half of a split, with
        // this segment's entries as the first half. Anything else is absorbed here, and this same
        // object is returned.
        if (seg instanceof UniformSegment && seg.getObservations().length >= builder.observationArray().length) {
            SplitSegment splitSegment = new SplitSegment();
            splitSegment.addToFirst(builder.observationArray());
            splitSegment.addToSecond(seg.getObservations());
            return splitSegment;
        } else {
            builder.addObservations(seg.getObservations());
        }
        return this;
    }

    @Override
    public final void render(Verbosity v, Interval i, final Segment prev, final Segment next, final List<WeatherSummary> target) {
        // False only when this segment begins exactly at the window start, right after the leading
        // sentinel.
        boolean r1 = !BoundarySegment.startsAfter(prev, builder.startTime());

        boolean r2 = BoundarySegment.isNearStart(next, builder.endTime());

        final long d1 = 60 * 60 * 1000;
        boolean r3 = !BoundarySegment.isOpenEnded(next) && TimeOfDay.isSameSlot(i, builder.endTime() + d1, next.getStart());

        // r4 is false when the end lies within an hour of the window end, or when an hour past the
        // end falls in the same slot as the next segment's start.
        boolean r4 = !r2 && !r3;
        target.add(PeriodText.buildDescription(v, builder.build(), r1, r4));
    }

    public final void addObservations(final ForecastEntry... observation) {
        builder.addObservations(observation);
    }

    @Override
    public final long getEnd() {
        return builder.endTime();
    }

    @Override
    public final boolean canMerge(final Segment seg) {
        final ForecastEntry[] obs1 = builder.observationArray();
        final ForecastEntry[] obs2 = seg.getObservations();
        // A fresh local builder shadows the field, so this test leaves the segment unchanged. It
        // passes only if adding the other's entries leaves the period entry count the same.
        ForecastPeriod.PeriodBuilder builder = new ForecastPeriod.PeriodBuilder();

        builder.addObservations(obs1);
        ForecastPeriod p1 = builder.build();
        builder.addObservations(obs2);
        ForecastPeriod p2 = builder.build();

        int deltaEntries = Math.abs(p1.entries.size() - p2.entries.size());
        return deltaEntries <= 0;
    }

    @Override
    public final ForecastEntry[] getObservations() {
        return builder.observationArray();
    }
}
