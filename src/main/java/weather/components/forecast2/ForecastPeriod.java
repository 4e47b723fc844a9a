/*
 * Reduces a run of forecast entries to one precipitation summary. PeriodBuilder collects entries
 * and sorts them by start time on demand. Its build() walks them once to find the time span and
 * the first nonzero chance with its leading type and intensity. The same walk merges precipitation
 * per type, sums rain and snow totals, and picks a Pattern for how precipitation varies. The
 * resulting ForecastPeriod keeps these as final fields plus the merged per-type list, which
 * firstEntry, peakPrecipType and peakIntensity read.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elrivik.util.Statistics;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.WeatherValues;

/**
 * ForecastPeriod summarizes the precipitation of a run of forecast entries for use in forecast
 * text.  Multiple entries that switch types and intensities are reduced into single values here.
 */
public final class ForecastPeriod
{
    // ************** ENUMERATIONS **************************************************************************************
    public enum Pattern
    {
        /**
         * Starting value: at most one normalized type seen and no gap between entries.
         */
        Uniform,
        /**
         * Two or more normalized types that form fewer than three runs, e.g. rain then snow.
         */
        Changing,
        /**
         * Either a gap between entries while still Uniform, or three or more type runs such as
         * rain, snow, rain.
         */
        Periods,
        /**
         * Some entry carries more than one precipitation at once; once set, build keeps it for the
         * remaining entries.
         */
        Mixed
    }
    // ************** DATA **********************************************************************************************
    public final List<Precipitation> entries = new ArrayList<>();

    /**
     * Earliest start and latest end over the entries; with no entries build leaves start at
     * Long.MAX_VALUE and end at Long.MIN_VALUE.
     */
    public final long start;
    public final long end;

    /**
     * Chance from the first entry in start order whose chance is above zero and whose first
     * precipitation has a type other than None; leadType and leadIntensity come from that same
     * precipitation, and all stay 0 or None when no entry qualifies.
     */
    public final int leadChance;
    public final Precipitation.PrecipType leadType;
    public final Precipitation.Intensity leadIntensity;
    /**
     * build sets popTotal from the accumulator's max() over every chance, and maxPop from a
     * running Math.max that starts at 0.
     */
    public final int popTotal;
    public final int maxPop;

    /**
     * Totals sum each entry's larger accumulation rate; volumes sum that rate weighted by chance,
     * e.g. chance 60 and rate 2.5 give 1.5, rounded to 2. An entry counts toward snow only when
     * its snow rate beats its rain rate, otherwise toward rain, ties included.
     */
    public final float rainTotal;
    public final float rainVolume;
    public final float snowTotal;
    public final float snowVolume;

    public final Pattern pattern;

    // ************** CONSTRUCTION **************************************************************************************
    public ForecastPeriod(final long start, final long end, final int leadChance, final Precipitation.PrecipType leadType, final Precipitation.Intensity leadIntensity, final int popTotal, final int maxPop, final float rainTotal, final float rainVolume, final float snowTotal, final float snowVolume, final Pattern pattern, List<Precipitation> entries)
    {
        this.start = start;
        this.end = end;
        this.leadChance = leadChance;
        this.leadType = leadType;
        this.leadIntensity = leadIntensity;
        this.popTotal = popTotal;
        this.maxPop = maxPop;
        this.rainTotal = rainTotal;
        this.rainVolume = rainVolume;
        this.snowTotal = snowTotal;
        this.snowVolume = snowVolume;
        this.pattern = pattern;
        // The elements are copied into this instance's own list, so later changes to the caller's
        // list don't reach it.
        this.entries.addAll(entries);
    }

    // ************** UTILITY CALLBACKS AND CLASSES *********************************************************************
    public final Precipitation firstEntry()
    {
        // With no entries a None type, None intensity, zero-chance placeholder is returned rather
        // than null.
        return entries.isEmpty() ? new Precipitation(Precipitation.PrecipType.None, Precipitation.Intensity.None, 0) : entries.get(0);
    }

    /**
     * Highest type by enum ordinal across the entries, starting from None, so an empty list yields
     * None.
     */
    public final Precipitation.PrecipType peakPrecipType()
    {
        PrecipType peak = Precipitation.PrecipType.None;
        for (Precipitation pp : entries)
            peak = Precipitation.PrecipType.values()[Math.max(peak.ordinal(), pp.type.ordinal())];
        return peak;
    }

    /**
     * Same ordinal maximum as peakPrecipType, applied to intensities.
     */
    public final Precipitation.Intensity peakIntensity()
    {
        Intensity peak = Precipitation.Intensity.None;
        for (Precipitation pp : entries)
            peak = Precipitation.Intensity.values()[Math.max(peak.ordinal(), pp.intensity.ordinal())];
        return peak;
    }

    public static final class PeriodBuilder
    {
        private final List<ForecastEntry> observations = new ArrayList<ForecastEntry>();

        /**
         * True when observations were added since the last sort; sortObservations sorts only then
         * and clears it.
         */
        private boolean sorted = false;

        private void sortObservations()
        {
            if (sorted)
            {
                // Orders by start only; Collections.sort is stable, so entries with equal starts
                // keep their insertion order.
                Collections.sort(observations, new Comparator()
                {
                    @Override
                    public final int compare(Object lhs, Object rhs)
                    {
                        ForecastEntry olhs = (ForecastEntry)lhs;
                        ForecastEntry orhs = (ForecastEntry)rhs;

                        return Long.compare(olhs.start, orhs.start);
                    }
                });

                sorted = false;
            }
        }

        public final PeriodBuilder addObservations(final ForecastEntry... entries)
        {
            observations.addAll(Arrays.asList(entries));
            sorted = true;
            return this;
        }

        public final ForecastEntry[] observationArray()
        {
            sortObservations();
            return observations.toArray(new ForecastEntry[observations.size()]);
        }

        public final long startTime()
        {
            sortObservations();
            // An empty builder reports Long.MIN_VALUE as start and Long.MAX_VALUE as end, the
            // widest possible range.
            return (observations.isEmpty()) ? Long.MIN_VALUE : observations.get(0).start;
        }

        public final long endTime()
        {
            sortObservations();
            // End of the last entry in start order, which need not be the largest end when entries
            // overlap.
            return (observations.isEmpty()) ? Long.MAX_VALUE : observations.get(observations.size() - 1).end;
        }

        public final ForecastPeriod build()
        {
            sortObservations();

            // Keyed by normalized type; LinkedHashMap keeps first-seen order, which becomes the
            // order of entries and so decides firstEntry.
            final Map<PrecipType, Precipitation> byType = new LinkedHashMap<PrecipType, Precipitation>();
            final Statistics.Accumulator popStats = new Statistics.Accumulator();
            PrecipType lead_type = PrecipType.None;
            Intensity lead_intensity = Intensity.None;
            Pattern pat = Pattern.Uniform;

            // Sequence of normalized types, with consecutive repeats collapsed
            final List<PrecipType> compressed_periods = new ArrayList<>();

            long start = Long.MAX_VALUE;
            // Set once an entry doesn't start exactly one unit after the latest end so far, e.g.
            // end 3599 then start 3600 is contiguous but start 7200 is a gap; the first entry
            // can't set it because e is still Long.MIN_VALUE.
            boolean mixed_entities = false;
            long e = Long.MIN_VALUE;
            int max_pop = 0;
            int lead_perc = 0;

            float rain_total = 0f;
            float rain_vol = 0f;
            float snow_total = 0f;
            float snow_vol = 0f;

            for (ForecastEntry oe : observations)
            {
                final Precipitation[] ps = (Precipitation[]) oe.conditions.get(WeatherValues.WeatherField.Precipitation);
                start = Math.min(oe.start, start);
                mixed_entities |= (e > Long.MIN_VALUE && oe.start != e + 1);
                e = Math.max(oe.end, e);
                // The chance is unboxed, so each entry must carry an Integer Pop value;
                // precipitation may be null and every use checks for that.
                final int pop = (Integer) oe.conditions.get(WeatherValues.WeatherField.Pop);
                popStats.add(pop);

                max_pop = Math.max(max_pop, pop);

                // lead_perc of 0 doubles as "not yet found", so the first qualifying entry wins.
                if (pop > 0 && lead_perc == 0 && ps != null && ps.length > 0 && ps[0].type != PrecipType.None)
                {
                    lead_perc = pop;
                    lead_type = ps[0].type;
                    lead_intensity = ps[0].intensity;
                }

                for (int i = 0; ps != null && i < ps.length; i++)
                {
                    Precipitation pp = ps[i];
                    Precipitation.PrecipType pt = Precipitation.PrecipType.normalize(pp.type);

                    final Precipitation pa = byType.get(pt);
                    // A type seen before is merged: the higher type ordinal and the higher
                    // intensity ordinal win, while the chance is overwritten with the current
                    // entry's.
                    final Precipitation p = (pa == null) ? new Precipitation(pp.type, pp.intensity, pop) : new Precipitation(Precipitation.PrecipType.values()[Math.max(pp.type.ordinal(), pa.type.ordinal())], Precipitation.Intensity.values()[Math.max(pp.intensity.ordinal(), pa.intensity.ordinal())], pop);
                    byType.put(pt, p);
                    // Only a change of normalized type starts a new run, so rain, rain, snow, rain
                    // gives three runs.
                    if (compressed_periods.isEmpty() || compressed_periods.get(compressed_periods.size() - 1) != pt)
                        compressed_periods.add(pt);
                }

                // The pattern is re-decided after each entry from the state so far; the Pattern
                // values list the outcomes.
                if (ps != null && ps.length > 1)
                    pat = Pattern.Mixed;
                else if (pat == Pattern.Mixed || byType.size() <= 1)
                {
                    if (pat == Pattern.Uniform && mixed_entities)
                        pat = Pattern.Periods;
                }
                else if (compressed_periods.size() < 3)
                    pat = Pattern.Changing;
                else
                    pat = Pattern.Periods;

                final float rate_rain = oe.conditions.contains(WeatherValues.WeatherField.AccumulationRain) ? (Float) oe.conditions.get(WeatherValues.WeatherField.AccumulationRain) : 0f;
                final float rate_snow = oe.conditions.contains(WeatherValues.WeatherField.AccumulationSnow) ? (Float) oe.conditions.get(WeatherValues.WeatherField.AccumulationSnow) : 0f;

                final float rate = Math.max(rate_rain, rate_snow);
                // Math.round yields a whole number here, so each volume is whole before being
                // summed as a float.
                final float vol = Math.round(pop * rate / 100);
                if (rate_snow > rate_rain)
                {
                    snow_total += rate;
                    snow_vol += vol;
                }
                else
                {
                    rain_total += rate;
                    rain_vol += vol;
                }
            }

            return new ForecastPeriod(start, e, lead_perc, lead_type, lead_intensity, popStats.max(), max_pop, rain_total, rain_vol, snow_total, snow_vol, pat, new ArrayList<>(byType.values()));
        }
    }
}
