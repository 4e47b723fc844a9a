/*
 * Holds entries whose period reads as uniform. merge decides what this run becomes when joined
 * with a later segment: it grows in place, becomes a SplitSegment, extends an existing split, or
 * becomes a PeriodsSegment. render emits one summary, with edge wording set from the neighbours.
 */
package weather.components.forecast2;

import java.util.List;
import weather.forecast.ForecastEntry;

public final class UniformSegment implements SimpleSegment {
    private ForecastPeriod.PeriodBuilder builder = new ForecastPeriod.PeriodBuilder();

    public UniformSegment(final ForecastEntry... observations) {
        builder.addObservations(observations);
    }

    @Override
    public final long getStart() {
        return builder.startTime();
    }

    @Override
    public final Segment merge(final Segment seg) {
        // Uniform with uniform is absorbed when the combined entries build to a single period
        // entry; otherwise this becomes the first half of a new split.
        boolean simpleSeg = seg instanceof UniformSegment;
        boolean canAbsorb = false;
        if (simpleSeg) {
            ForecastPeriod.PeriodBuilder z = new ForecastPeriod.PeriodBuilder();
            z.addObservations(builder.observationArray());
            z.addObservations(seg.getObservations());
            if (z.build().entries.size() == 1) {
                canAbsorb = true;
            }
        }
        Segment direct = null;
        if (canAbsorb) {
            builder.addObservations(seg.getObservations());
            direct = this;
        } else if (simpleSeg) {
            SplitSegment s = new SplitSegment();
            s.addToFirst(builder.observationArray());
            s.addToSecond(seg.getObservations());
            direct = s;
        } else {
            boolean isSplit = false;
            // If a split's first half reads as one period entry together with this segment, that
            // first half takes this segment's entries, and the split itself is returned.
            if (seg instanceof SplitSegment) {
                SplitSegment split = (SplitSegment) seg;
                ForecastPeriod.PeriodBuilder z = new ForecastPeriod.PeriodBuilder();
                z.addObservations(builder.observationArray());
                z.addObservations(split.firstBuilder.observationArray());
                if (z.build().entries.size() == 1) {
                    isSplit = true;
                }
            }
            if (isSplit) {
                SplitSegment split = (SplitSegment) seg;
                split.addToFirst(builder.observationArray());
                direct = split;
            } else if (seg instanceof PeriodsSegment && seg.getObservations().length <= builder.observationArray().length) {
                SplitSegment s = new SplitSegment();
                s.addToFirst(builder.observationArray());
                s.addToSecond(seg.getObservations());
                direct = s;
            } else {
                PeriodsSegment pseg = new PeriodsSegment();
                pseg.addObservations(builder.observationArray());
                pseg.addObservations(seg.getObservations());
                direct = pseg;
            }
        }
        return direct;
    }

    @Override
    public final void render(Verbosity verbosity, Interval i, final Segment prev, final Segment next, final List<WeatherSummary> target) {
        boolean r1 = !BoundarySegment.startsAfter(prev, builder.startTime());

        boolean r2 = BoundarySegment.isNearStart(next, builder.endTime());

        final long d1 = 60 * 60 * 1000;
        boolean r3 = !BoundarySegment.isOpenEnded(next) && TimeOfDay.isSameSlot(i, builder.endTime() + d1, next.getStart());

        // r4 is false when the end is within an hour of the window end, or when an hour past the
        // end shares the next segment's slot.
        boolean r4 = !r2 && !r3;
        target.add(PeriodText.buildDescription(verbosity, builder.build(), r1, r4));

    }

    @Override
    public final long getEnd() {
        return builder.endTime();
    }

    @Override
    public final boolean canMerge(final Segment seg) {
        // Always accepts, so in Segments.mergeSegments the two-hour slot test alone decides for a
        // uniform current segment.
        return true;
    }

    @Override
    public final ForecastEntry[] getObservations() {
        return builder.observationArray();
    }

}
