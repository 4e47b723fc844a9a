/*
 * Condenses forecast entries into the obstruction conditions they show over time. Builder.add
 * keeps only entries with a significant obstruction. build sorts them by start and collapses runs
 * of equal obstructions. It then derives a pattern from the run count and returns the covered
 * span, listing each distinct condition once in first-seen order.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import weather.forecast.ForecastEntry;
import weather.forecast.Obstruction;
import weather.forecast.WeatherValues;

public final class Summary {
    public final List<Obstruction> conditions = new ArrayList<Obstruction>();

    public final long start;

    public final long end;

    public final Pattern pattern;

    public Summary(long start, long end, Pattern pattern, List<Obstruction> conditionList) {
        this.start = start;
        this.end = end;
        this.pattern = pattern;
        conditions.addAll(conditionList);
    }

    /**
     * An entry without an obstruction value is treated as Obstruction.None.
     */
    public static Obstruction obstructionOf(ForecastEntry entry) {
        Obstruction obst = (Obstruction) entry.conditions.get(WeatherValues.WeatherField.Obstruction);
        return obst != null ? obst : Obstruction.None;
    }

    public static boolean isSignificant(Obstruction obstruction) {
        return obstruction != Obstruction.None && obstruction != Obstruction.Precipitation;
    }

    public static enum Pattern {
        Uniform,
        Changing,
        Periods
    }

    public static final class Builder {
        final List<ForecastEntry> observations = new ArrayList<ForecastEntry>();
        private boolean sorted = false;

        public final Builder add(ForecastEntry... entries) {
            for (ForecastEntry forecastEntry : entries) {
                Obstruction obstruction = obstructionOf(forecastEntry);
                // Entries whose obstruction is None or Precipitation are dropped, so build only
                // sees significant ones.
                if (isSignificant(obstruction)) {
                    observations.add(forecastEntry);
                }
            }
            // The flag is set after each add and cleared by build, so build re-sorts only when new
            // entries arrived.
            sorted = true;
            return this;
        }

        public final Summary build() {
            if (sorted) {
                Collections.sort(observations, new Comparator<ForecastEntry>() {
					@Override
					public final int compare(final ForecastEntry lhs, final ForecastEntry rhs) {
						return Long.compare(lhs.start, rhs.start);
					}
				});
                sorted = false;
            }

            Pattern pattern = Pattern.Uniform;
            final List<Obstruction> conditions = new ArrayList<Obstruction>();
            long end = Long.MIN_VALUE, start = Long.MAX_VALUE;
            for (ForecastEntry obs : observations) {
                Obstruction obstruction = obstructionOf(obs);
                if (isSignificant(obstruction)) {
                    start = Math.min(obs.start, start);
                    end = Math.max(obs.end, end);
                }
                // A condition is recorded only when it differs from the last one. So one run gives
                // Uniform, two runs give Changing, and three or more give Periods. Entries A, A,
                // B, A give runs A, B, A, hence Periods.
                if (conditions.isEmpty() || conditions.get(conditions.size() - 1) != obstruction) {
                    conditions.add(obstruction);

                    if (conditions.size() > 1) {
                        pattern = conditions.size() < 3 ? Pattern.Changing : Pattern.Periods;
                    }
                }
            }
            // discard duplicates
            Set<Obstruction> conditionSet = new LinkedHashSet<Obstruction>(conditions);
            // With no entries, start stays Long.MAX_VALUE and end Long.MIN_VALUE. The span then
            // becomes fully open, and the pattern stays Uniform with no conditions.
            if (end < start) {
                start = Long.MIN_VALUE;
                end = Long.MAX_VALUE;
            }
            return new Summary(start, end, pattern, new ArrayList<Obstruction>(conditionSet));
        }
    }
}
