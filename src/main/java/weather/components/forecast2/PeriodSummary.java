/*
 * Summarizes air temperature over a set of forecast entries. The nested Builder collects entries,
 * sorts them by start time, and then takes the max, min and mean. It also finds extremes in both
 * actual and apparent temperature. Comparing the first two extremes gives a trend, and a reduced
 * set of extremes gives the ending apparent state and a second trend. Only the Builder can create
 * an instance.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elrivik.util.Statistics;
import weather.forecast.FeelsLikeKind;
import weather.forecast.ForecastEntry;
import weather.forecast.TemperatureExtremes;
import weather.forecast.WeatherValues;

/**
 * A summary of temperature trends across a Period.
 *
 */
public final class PeriodSummary {

    public final long startTime, endTime;

    public final Trend trend;

    public final float initialValue, finalValue, maxValue, minValue, endValue;

    public final FeelsLikeKind endState;

    public final Trend secondaryTrend;

    public enum Trend {
        Steady, Increasing, Decreasing
    }

    PeriodSummary(long startTime,
                  long endTime,
                  Trend trend,
                  float initialValue,
                  float finalValue,
                  float maxValue,
                  float minValue,
                  float endValue,
                  FeelsLikeKind endState,
                  Trend secondaryTrend) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.trend = trend;
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.endValue = endValue;
        this.endState = endState;
        this.secondaryTrend = secondaryTrend;
    }

    public static final class Builder {

        private final List<ForecastEntry> observations = new ArrayList<ForecastEntry>();

        /**
         * add sets this flag so that build sorts only after new entries arrive. A second build
         * with no add in between skips the sort.
         */
        private boolean dirty = false;

        /**
         * Takes the spread across all extremes. It reports Steady when there are fewer than two
         * extremes or the spread is under 1 degree. Otherwise it compares the second extreme with
         * the first: 12 then 15 gives Increasing, while 12 then 12.5 is Steady. A NaN spread fails
         * the < 1 test and counts as a change.
         */
        private static Trend trendOf(TemperatureExtremes[] extremes, boolean actual) {
            float lower = Float.POSITIVE_INFINITY, upper = Float.NEGATIVE_INFINITY;
            for (final TemperatureExtremes extreme : extremes) {
                final float value = actual? extreme.temperature: extreme.apparentTemperature;
                lower = Math.min(lower, value);
                upper = Math.max(upper, value);
            }
            if (extremes.length > 1 && !(Math.abs(lower - upper) < 1.0f)) {
                final float current = actual? extremes[1].temperature: extremes[1].apparentTemperature;
                final float reference = actual? extremes[0].temperature: extremes[0].apparentTemperature;
                return (current > reference)? Trend.Increasing: Trend.Decreasing;
            }
            else {
                return Trend.Steady;
            }
        }

        public Builder add(ForecastEntry... entries) {
            observations.addAll(Arrays.asList(entries));
            dirty = true;
            return this;
        }

        /**
         * At least one entry must have been added: observations.get(0) and extremes[0] are read
         * without a check, and an empty list throws.
         */
        public PeriodSummary build() {
            if (dirty) {
                Collections.sort(observations, new Comparator<ForecastEntry>() {
                    @Override
                    public int compare(ForecastEntry e1, ForecastEntry e2) {
                        return Long.compare(e1.start, e2.start);
                    }
                });
                dirty = false;
            }
            final Statistics.Accumulator statistics = new Statistics.Accumulator();
            float maxF = Float.NEGATIVE_INFINITY;
            float minF = Float.POSITIVE_INFINITY;
            // Max, min and mean use the raw air temperature of every entry; the extremes below are
            // found separately.
            for (final ForecastEntry entry : observations) {
                final float curr = (float) entry.conditions.get(WeatherValues.WeatherField.AirTemperatureC);
                maxF = Math.max(curr, maxF);
                minF = Math.min(curr, minF);
                statistics.add(curr);
            }
            final TemperatureExtremes[] extremes = TemperatureExtremes.findExtremes(observations, true);
            final Trend trend = trendOf(extremes, true);
            final TemperatureExtremes[] apparentExtremes = TemperatureExtremes.findExtremes(observations, false);
            final TemperatureExtremes[] meaningful = TemperatureExtremes.withoutRedundant(extremes, apparentExtremes);
            // With at least two meaningful extremes, the second one is the end state; otherwise it
            // falls back to the first apparent extreme.
            final TemperatureExtremes endState = (meaningful.length > 1)? meaningful[1]: apparentExtremes[0];
            // The start is the earliest entry's start, and the end is the end of the entry that
            // sorted last by start. A Steady trend reports the mean as finalValue instead of a
            // second extreme, which it may not have. secondaryTrend runs trendOf on apparent
            // temperatures over the meaningful extremes.
            return new PeriodSummary(observations.get(0).start, observations.get(observations.size() - 1).end, trend,
                    extremes[0].temperature, (trend == Trend.Steady)? statistics.mean(): extremes[1].temperature,
                    maxF, minF, endState.apparentTemperature, endState.detail, trendOf(meaningful, false)
            );
        }
    }
}
