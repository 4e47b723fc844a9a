/*
 * Holds entries in two halves, each in its own ForecastPeriod builder; the start comes from the
 * first half and the end from the second. merge grows the second half while the growth stays
 * small, and otherwise turns everything into a PeriodsSegment. render writes one summary when both
 * halves start in the same slot. When they do not, it writes two, the second beginning "Changing
 * to".
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import elrivik.util.Strings;
import weather.forecast.ForecastEntry;

public final class SplitSegment implements Splittable {
    /**
     * Package-visible because UniformSegment.merge reads and extends this first half.
     */
    final ForecastPeriod.PeriodBuilder firstBuilder = new ForecastPeriod.PeriodBuilder();
    private final ForecastPeriod.PeriodBuilder secondBuilder = new ForecastPeriod.PeriodBuilder();

    private boolean canAbsorbUniform(Segment seg) {
        if (seg instanceof UniformSegment) {
            ForecastEntry[] obs = seg.getObservations();
            ForecastPeriod.PeriodBuilder p = new ForecastPeriod.PeriodBuilder();
            p.addObservations(secondBuilder.observationArray());
            p.addObservations(obs);
            // True only when the second half plus the uniform segment's entries build to a single
            // period entry.
            if (p.build().entries.size() == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean canAbsorbPeriods(Segment seg) {
        if (!(seg instanceof UniformSegment)) {
            ForecastEntry[] obs = seg.getObservations();
            ForecastPeriod.PeriodBuilder p = new ForecastPeriod.PeriodBuilder();
            p.addObservations(secondBuilder.observationArray());
            p.addObservations(obs);
            int size1 = secondBuilder.build().entries.size();
            int size2 = p.build().entries.size();

            // Needs this whole split to hold at least as many entries as the other segment. Adding
            // the other to the second half may also grow that half's entry count by at most one.
            if (getObservations().length >= obs.length && size2 <= size1 + 1) {
                return true;
            }
        }
        return false;
    }



    @Override
    public final long getStart() {
        return firstBuilder.startTime();
    }

    @Override
    public final Segment merge(final Segment seg) {
        ForecastEntry[] obs = seg.getObservations();

        if (canAbsorbUniform(seg)) {
            secondBuilder.addObservations(obs);
        } else if (canAbsorbPeriods(seg)) {
            ForecastPeriod.PeriodBuilder z = new ForecastPeriod.PeriodBuilder();
            z.addObservations(firstBuilder.observationArray());
            z.addObservations(secondBuilder.observationArray());
            // Checks growth over both halves: absorbing into the second half is kept only if the
            // whole split gains at most one period entry.
            int size0 = z.build().entries.size();
            z.addObservations(obs);
            int size1 = z.build().entries.size();
            if (size1 <= size0 + 1) {
                secondBuilder.addObservations(obs);
            } else {
                return switchToPeriods(obs);
            }
        } else {
            return switchToPeriods(obs);
        }
        return this;
    }

    private PeriodsSegment switchToPeriods(ForecastEntry[] obs) {
        PeriodsSegment p = new PeriodsSegment();
        // getObservations lists the first half before the second, so the new segment receives
        // every entry of both halves plus the incoming ones.
        p.addObservations(getObservations());
        p.addObservations(obs);
        return p;
    }

    @Override
    public final void render(Verbosity v, Interval i, final Segment prev, final Segment next, final List<WeatherSummary> target) {
        boolean r1 = !BoundarySegment.startsAfter(prev, firstBuilder.startTime());

        boolean r2 = BoundarySegment.isNearStart(next, secondBuilder.endTime());

        final long d1 = 60 * 60 * 1000;
        boolean r3 = !BoundarySegment.isOpenEnded(next) && TimeOfDay.isSameSlot(i, secondBuilder.endTime() + d1, next.getStart());

        boolean r4 = !r2 && !r3;
        WeatherSummary d9;
        // both in same time of day?
        if (TimeOfDay.getTimeOfDay(i, firstBuilder.startTime()) == TimeOfDay.getTimeOfDay(i, secondBuilder.startTime())) {
            ForecastPeriod p1 = firstBuilder.build(), p2 = secondBuilder.build();
            String s1 = PeriodText.summaryText(p1), s2 = PeriodText.summaryText(p2);
            String s3 = PeriodText.describeBlock(v, p1);
            String s4 = "";
            // Both flags give the full range. Only r1 gives a Beginning time, only r4 an Ending
            // time, and neither leaves the time wording empty.
            if(r1 && r4){
                s4 = PeriodText.timeRangeText(p1.start, p2.end);
            } else if(r1){
                s4 = "Beginning " + PeriodText.timeRangeText(p1.start, p1.start);
            } else if(r4){
                s4 = "Ending " + PeriodText.timeRangeText(p2.end, p2.end);
            }
            String z = PeriodText.describeSide(v, p1, true);
            String za = Strings.join(" ", s3, "then", s2.toLowerCase(Locale.getDefault()), s4.toLowerCase(Locale.getDefault()));
            String zs = Strings.join(" ", s1, "then", s2.toLowerCase(Locale.getDefault()), s4.toLowerCase(Locale.getDefault()));
            d9 = new WeatherSummary(p1.start, p2
                    .end, za, z, zs);
        } else {
            // Different slots: the first summary covers only the first half, and the second covers
            // the second half.
            ForecastPeriod p1 = firstBuilder.build(), p2 = secondBuilder.build();
            String s1 = PeriodText.summaryText(p1), s2 = PeriodText.summaryText(p2);
            String s3 = PeriodText.describeBlock(v, p1);
            String s4 = "";
            if(r1){
                s4 += "Beginning " + PeriodText.timeRangeText(p1.start, p1.start).toLowerCase(Locale.getDefault());
            }
            String s5 = "";
            if(r4){
                // The second summary shows the second half's full range when r4 holds, otherwise
                // only its start time.
                s5 = PeriodText.timeRangeText(p2.start, p2.end);
            } else {
                s5 = "Beginning " + PeriodText.timeRangeText(p2.start, p2.start);
            }

            String z = PeriodText.describeSide(v, p1, true);
            String za = Strings.join(" ", s3, s4.toLowerCase(Locale.getDefault()));
            // When the first half has a single period entry, the short text is just the Beginning
            // wording, which is empty when r1 is false.
            String zs = p1.entries.size() > 1 ? Strings.join(" ", s1, s4.toLowerCase(Locale.getDefault())) : s4;

            WeatherSummary firstSummary = new WeatherSummary(p1.start, p1.end, za, z, zs);
            String zca = Strings.join(" ", "Changing to", s2.toLowerCase(Locale.getDefault()), s5.toLowerCase(Locale.getDefault()));
            WeatherSummary d2 = new WeatherSummary(p2.start, p2.end, zca, "", "");
            WeatherSummary[] ds = new WeatherSummary[]{firstSummary, d2};
            // The first summary is added here and d9 after the branch, keeping the two in time
            // order.
            target.add(ds[0]);
            d9 = ds[1];
        }
        target.add(d9);
    }

    public final SplitSegment addToFirst(ForecastEntry... observations) {
        firstBuilder.addObservations(observations);
        return this;
    }

    public final SplitSegment addToSecond(ForecastEntry... observations) {
        secondBuilder.addObservations(observations);
        return this;
    }

    @Override
    public final long getEnd() {
        return secondBuilder.endTime();
    }

    @Override
    public final boolean canMerge(Segment seg) {
        // True when either absorption test holds; merge may still produce a PeriodsSegment after
        // its extra whole-split check.
        return canAbsorbUniform(seg) || canAbsorbPeriods(seg);
    }

    @Override
    public final ForecastEntry[] getObservations() {
        List<ForecastEntry> obs = new ArrayList<ForecastEntry>();
        obs.addAll(Arrays.asList(firstBuilder.observationArray()));
        obs.addAll(Arrays.asList(secondBuilder.observationArray()));
        return obs.toArray(new ForecastEntry[obs.size()]);
    }

}
