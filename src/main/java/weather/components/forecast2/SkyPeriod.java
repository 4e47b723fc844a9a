/*
 * Summarises the cloud cover of a run of forecast entries. SkyPeriodBuilder collects the entries
 * and sorts them by start time. It classifies the trend by comparing the first entry's cover with
 * the extremes, then selects the entries that match the trend and derives a time span and several
 * averaged covers from them. WeatherSummaries turns the result into text.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elrivik.util.Statistics;
import weather.forecast.ForecastEntry;
import weather.forecast.SkyCoverage;
import weather.forecast.WeatherValues.WeatherField;

public final class SkyPeriod {
    public final long startTime;
    public final long endTime;
    /**
     * Mean cover of the entries before the first trend-matching entry, or anchorCover when there
     * are none.
     */
    public final int representativeCover;
    /**
     * Cover of the earliest entry by start time.
     */
    public final int anchorCover;
    /**
     * Mean cover of the trend-matching entries when the trend is not steady; otherwise equal to
     * representativeCover.
     */
    public final int peakCover;
    public final int meanCover;
    public final Trend trend;
    /**
     * True when the entries before the first match switch more than once between classes below
     * MOSTLY_CLOUDY and classes at or above it.
     */
    public final boolean changing;

    SkyPeriod(long startTime,
              long endTime,
              int anchorCover,
              int representativeCover,
              int peakCover,
              int meanCover,
              Trend trend,
              boolean changing) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.anchorCover = anchorCover;
        this.representativeCover = representativeCover;
        this.peakCover = peakCover;
        this.meanCover = meanCover;
        this.trend = trend;
        this.changing = changing;
    }

    public enum Trend {
        Steady, Increasing, Decreasing
    }

    public static final class SkyPeriodBuilder {
        private final List<ForecastEntry> observations = new ArrayList<>();
        /**
         * Set on every add, so build sorts only when entries arrived since the last sort.
         */
        private boolean needsSort = false;

        public SkyPeriodBuilder addObservations(
                ForecastEntry... entries) {
            observations.addAll(Arrays.asList(entries));
            needsSort = true;
            return this;
        }

        public SkyPeriod build() {
            if (needsSort) {
                Collections.sort(observations, new Comparator<ForecastEntry>() {
                    public int compare(ForecastEntry lhs, ForecastEntry rhs) {
                        return Long.compare(lhs.start, rhs.start);
                    }
                });

                needsSort = false;
            }

            // After sorting, the first entry becomes the anchor; max and min collect the extreme
            // covers.
            int anchor = -1;
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;

            for (ForecastEntry entry : observations) {
                int cloudiness = (Integer) entry.conditions.get(WeatherField.CloudCover);
                max = Math.max(max, cloudiness);
                min = Math.min(min, cloudiness);
                if (anchor < 0) {
                    anchor = cloudiness;
                }
            }

            SkyCoverage topCoverage = SkyCoverage.forCloudiness(max);
            SkyCoverage bottomCoverage = SkyCoverage.forCloudiness(min);
            SkyCoverage anchorCoverage = SkyCoverage.forCloudiness(anchor);

            // A move counts only if it crosses more than one coverage class from the anchor.
            // Example: with class ordinals anchor 1, top 3 and bottom 0, and covers anchor 20, max
            // 90 and min 10, upWeight is 70 and downWeight is 0 because 0 is not below 0, so the
            // trend is Increasing.
            int upWeight = topCoverage.ordinal() > anchorCoverage.ordinal() + 1
                    ? max - anchor : 0;

            int downWeight = bottomCoverage.ordinal() < anchorCoverage.ordinal() - 1
                    ? anchor - min : 0;

            final Trend trend;

            if (upWeight > downWeight) {
                trend = Trend.Increasing;
            } else if (upWeight < downWeight) {
                trend = Trend.Decreasing;
            } else {
                trend = Trend.Steady;
            }

            Statistics.Accumulator filteredAccumulator = new Statistics.Accumulator();
            Statistics.Accumulator fullAccumulator = new Statistics.Accumulator();
            Statistics.Accumulator withoutStarts = new Statistics.Accumulator();
            List<SkyCoverage> samples = new ArrayList<>();

            // Earliest start and latest end of the included entries, which become the period's
            // start and end times.
            long nonSnapped = Long.MIN_VALUE;
            long replaced = Long.MAX_VALUE;

            for (ForecastEntry entry : observations) {
                int cloudiness = (Integer) entry.conditions.get(WeatherField.CloudCover);
                SkyCoverage coverage = SkyCoverage.forCloudiness(cloudiness);

                // entries at the trend's extreme coverage, or every entry when steady
                boolean included = !(trend == Trend.Increasing ?
                        coverage.ordinal() != SkyCoverage.forCloudiness(max).ordinal() :
                        trend == Trend.Decreasing && coverage.ordinal() != SkyCoverage.forCloudiness(min).ordinal());

                if (included) {
                    replaced = Math.min(entry.start, replaced);
                    nonSnapped = Math.max(entry.end, nonSnapped);
                    filteredAccumulator.add(cloudiness);
                }

                fullAccumulator.add(cloudiness);

                // Stays MAX_VALUE only before the first included entry, since replaced is updated
                // above; for a steady trend the first entry is included, so nothing is collected
                // here.
                if (replaced == Long.MAX_VALUE) {
                    withoutStarts.add(cloudiness);
                    // Collapses the coverage to two classes split at MOSTLY_CLOUDY and records a
                    // sample only when it differs from the previous one, so samples holds
                    // alternating runs.
                    SkyCoverage binary = SkyCoverage.forCloudiness(cloudiness).ordinal() < SkyCoverage.MOSTLY_CLOUDY.ordinal() ? SkyCoverage.CLEAR : SkyCoverage.CLOUDY;

                    if (samples.isEmpty() || samples.get(samples.size() - 1) != binary) {
                        samples.add(binary);
                    }
                }
            }

            // samples is empty exactly when withoutStarts is, so the mean is never taken of an
            // empty accumulator.
            int withoutChanges = samples.isEmpty() ? anchor : withoutStarts.intMean();
            int changesOnly = withoutChanges;

            switch (trend) {
                case Increasing:
                case Decreasing:
                    changesOnly = filteredAccumulator.intMean();
                    break;
            }

            int mean = fullAccumulator.intMean();

            // Three or more runs, such as clear, cloudy, clear, mean at least two switches.
            final boolean changing = samples.size() > 2;

            // The argument order fills anchorCover, representativeCover, peakCover and meanCover
            // in that order.
            return new SkyPeriod(replaced, nonSnapped, anchor, withoutChanges, changesOnly, mean, trend, changing);
        }
    }
}
