/*
 * Turns relative forecast entries into segments. Entries with precipitation are grouped by
 * consecutive time-of-day slot. Each group becomes a uniform, split or periods segment, according
 * to the pattern its ForecastPeriod reports.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.List;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.WeatherValues;

public final class SegmentBuilder {

    public final static List<Segment> buildSegments(Interval level, List<ForecastEntry> relativeObservations) {
        final List<Segment> segments = new ArrayList<Segment>();
        // Expects at least one entry: the first entry's slot seeds the grouping, even if that
        // entry has no precipitation.
        DayPeriod lastToD = TimeOfDay.getTimeOfDay(level, relativeObservations.get(0).start);
        List<ForecastEntry> list = new ArrayList<ForecastEntry>();
        for (final ForecastEntry obs : relativeObservations) {
            // Dry entries are skipped without closing the current group, so a group ends only when
            // a wet entry falls in a different slot.
            if (hasPrecipitation(obs)) {
                DayPeriod toD = TimeOfDay.getTimeOfDay(level, obs.start);
                if (toD == lastToD) {
                    list.add(obs);
                } else {
                    if (!list.isEmpty()) {
                        segments.add(createSegment(list.toArray(new ForecastEntry[0])));
                    }
                    list.clear();
                    list.add(obs);
                    lastToD = toD;
                }
            }
        }
        if (!list.isEmpty()) {
            segments.add(createSegment(list.toArray(new ForecastEntry[0])));
        }
        return segments;
    }

    private static Segment createSegment(final ForecastEntry... observations) {
        ForecastPeriod.PeriodBuilder periodBuilder = new ForecastPeriod.PeriodBuilder();
        periodBuilder.addObservations(observations);
        ForecastPeriod period = periodBuilder.build();
        // A changing pattern is split by precipitation kind. Entries whose first precipitation
        // type is the same kind as the period's first entry go to the first half; the rest go to
        // the second.
        if (period.pattern == ForecastPeriod.Pattern.Uniform) {
            return new UniformSegment(observations);
        } else if (period.pattern == ForecastPeriod.Pattern.Changing) {
            SplitSegment splitSegment = new SplitSegment();
            Precipitation.PrecipType firstType = period.firstEntry().type;

            for (ForecastEntry entry : observations) {
                // Index 0 exists because buildSegments only passes entries that passed
                // hasPrecipitation.
                Precipitation.PrecipType secondType = getPrecipitation(entry)[0].type;
                if (Precipitation.PrecipType.sameKind(secondType, firstType)) {
                    splitSegment.addToFirst(entry);
                } else {
                    splitSegment.addToSecond(entry);
                }
            }
            return splitSegment;
        } else {
            return new PeriodsSegment(observations);
        }
    }

    public final static boolean hasPrecipitation(final ForecastEntry entry) {
        final Precipitation[] precip = getPrecipitation(entry);
        // A missing value and an empty array both count as no precipitation.
        return precip != null && precip.length > 0;
    }

    private static Precipitation[] getPrecipitation(final ForecastEntry entry) {
        return (Precipitation[]) entry.conditions.get(WeatherValues.WeatherField.Precipitation);
    }

}
