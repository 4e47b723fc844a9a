/*
 * Reduces a series of forecast entries to the wind at the start and at the end of its main change.
 * The Builder sorts entries by start time and finds the entries with the highest and lowest
 * combined speed and gust. It calls the series Increasing or Decreasing when either one differs
 * from the start by more than 8 km/h. Its time window covers the entries near that peak or trough.
 * Speeds are rounded to multiples of 5 and gusts are raised to them before they are stored.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weather.forecast.ForecastEntry;
import weather.forecast.WeatherValues;

/**
 * A summary of wind speed values.
 *
 */
public final class WindStats {

    /**
     * These times span only the entries chosen for the trend window, which for Steady is every
     * entry.
     */
    public final long startTime, endTime;

    public final WindStats.WindTrend trend;

    public final float startSpeed, startGust;

    public final int startDirection;

    public final float endSpeed, endGust;

    public final int endDirection;

    public enum WindTrend {
        Steady, Increasing, Decreasing
    }

    public WindStats(long startTime,
                     long endTime,
                     WindTrend trend,
                     float startSpeed,
                     float startGust,
                     int startDirection,
                     float endSpeed,
                     float endGust,
                     int endDirection) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.trend = trend;
        this.startSpeed = startSpeed;
        this.startGust = startGust;
        this.startDirection = startDirection;
        this.endSpeed = endSpeed;
        this.endGust = endGust;
        this.endDirection = endDirection;
    }

    public static final class Builder {

        private final List<ForecastEntry> observations = new ArrayList<ForecastEntry>();

        private boolean dirty = false;

        /**
         * Math.round rounds halves up: 12 gives 10, and 12.5 gives 15.
         */
        private static float roundToFive(float s) {
            return (float) (Math.round(s / 5.0f) * 5);
        }

        private static float windSpeedOf(ForecastEntry e) {
            return (float) e.conditions.get(WeatherValues.WeatherField.WindSpeedKmh);
        }

        /**
         * Always rounds up: 11 gives 15 and 15 stays 15, so a gust never shows lower than
         * measured.
         */
        private static float ceilToFive(float g) {
            return (float) ((int) Math.ceil(g / 5.0f) * 5);
        }

        private static float gustOf(ForecastEntry e) {
            return (float) e.conditions.get(WeatherValues.WeatherField.WindGustKmh);
        }

        private static int directionOf(ForecastEntry e) {
            return (int) e.conditions.get(WeatherValues.WeatherField.WindDirection);
        }

        public Builder add(ForecastEntry... entries) {
            observations.addAll(Arrays.asList(entries));
            dirty = true;
            return this;
        }

        /**
         * At least one entry is required, because the first sorted entry is read without a check.
         */
        public WindStats build() {
            if (dirty) {
                Collections.sort(observations, new Comparator<ForecastEntry>() {
                    @Override
                    public int compare(ForecastEntry e1, ForecastEntry e2) {
                        return Long.compare(e1.start, e2.start);
                    }
                });
                dirty = false;
            }
            // The first entry by start time is the reference both for trend detection and for the
            // Steady case.
            final ForecastEntry first = observations.get(0);
            final float startSpeed = windSpeedOf(first);
            final float startGust = gustOf(first);
            final int startDir = directionOf(first);
            // The maximum starts at 0, so if no entry's combined value is above 0 the peak stays 0
            // with direction 0. The minimum starts at infinity, so the first entry sets it.
            float windMax = 0.0f, gustMax = 0.0f, windMin = Float.POSITIVE_INFINITY, gustMin = Float.POSITIVE_INFINITY;
            int maxDir = 0, minDir = 0;
            for (final ForecastEntry entry : observations) {
                final float curr = windSpeedOf(entry);
                final float currGust = gustOf(entry);
                final int dir = directionOf(entry);
                // Track maximum values.
                if (Math.max(currGust, curr) > Math.max(windMax, gustMax)) {
                    // Speed, gust and direction are taken from the same entry, the one whose
                    // larger of speed and gust is highest; on a tie the earlier entry is kept.
                    windMax = curr;
                    gustMax = currGust;
                    maxDir = dir;
                }
                // Track minimum values.
                if (Math.max(currGust, curr) < Math.max(windMin, gustMin)) {
                    // Likewise, the trough keeps all three values from the single entry with the
                    // lowest combined value, with ties keeping the earliest.
                    windMin = curr;
                    gustMin = currGust;
                    minDir = dir;
                }
            }
            // The same 8 km/h margin decides the trend and also which entries fall in the trend
            // window.
            final float windDelta = 8.0f;
            // Increasing is checked first, so a series that both rises and falls enough is called
            // Increasing. A fall is measured against the start speed alone, not the gust. For
            // example, a start of 10 gusting 15 with a later 30 gives 30 > 23, so Increasing.
            final WindTrend trend = (Math.max(windMax, gustMax) > Math.max(startSpeed, startGust) + windDelta)?
                WindTrend.Increasing: (
                (Math.max(windMin, gustMin) < startSpeed - windDelta)? WindTrend.Decreasing: WindTrend.Steady
            );
            // If no entry qualifies, the times stay at Long.MAX_VALUE and Long.MIN_VALUE.
            long startTime = Long.MAX_VALUE, endTime = Long.MIN_VALUE;
            for (final ForecastEntry entry : observations) {
                final float curr = windSpeedOf(entry);
                final float gust = gustOf(entry);
                boolean suitable = true;
                switch (trend) {
                    case Increasing:
                        // Unrounded values are compared here: with a peak of 30, entries at 22 or
                        // more join the window. Under Steady, suitable stays true, so every entry
                        // counts.
                        suitable = Math.max(curr, gust) >= Math.max(windMax, gustMax) - windDelta;
                        break;
                    case Decreasing:
                        suitable = Math.max(curr, gust) <= Math.max(windMin, gustMin) + windDelta;
                        break;
                }
                if (suitable) {
                    startTime = Math.min(startTime, entry.start);
                    endTime = Math.max(endTime, entry.end);
                }
            }
            float endSpeed, endGust;
            int endDirection;
            // Steady repeats the start values as the end values.
            switch (trend) {
                case Increasing:
                    endSpeed = windMax;
                    endGust = gustMax;
                    endDirection = maxDir;
                    break;
                case Decreasing:
                    endSpeed = windMin;
                    endGust = gustMin;
                    endDirection = minDir;
                    break;
                default:
                    endSpeed = startSpeed;
                    endGust = startGust;
                    endDirection = startDir;
            }
            // Directions pass through unrounded, while speeds and gusts are rounded only here,
            // after all comparisons.
            return new WindStats(
                    startTime, endTime, trend,
                    roundToFive(startSpeed), ceilToFive(startGust), startDir,
                    roundToFive(endSpeed), ceilToFive(endGust), endDirection
            );
        }
    }
}
