/*
 * Bundles a time span of forecast entries into temperature, sky, precipitation, wind and extra
 * summaries, plus the hourly spans given to it. SegmentBuilder gathers entries and hourly spans
 * and sorts entries by start. Its build() hands a fresh sorted array to each sub-builder, passing
 * only entries with precipitation to the precipitation builder. The segment's start and end come
 * from the first and last entries in start order.
 */
package weather.components.forecast2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weather.forecast.ForecastEntry;
import weather.forecast.TimeSpan;

/**
 * ForecastSegment condenses a span of forecast entries into temperature, sky, precipitation,
 * hourly and wind data, built from a ForecastEntry list.
 */
public final class ForecastSegment
{
    // ************** DATA **********************************************************************************************
    public final long start;
    public final long end;

    public final PeriodSummary temperature;
    public final SkyPeriod sky;
    public final ForecastPeriod period;
    public final List<TimeSpan> hourly = new ArrayList<>();
    public final WindStats wind;
    public final Summary extras;

    // ************** CONSTRUCTION **************************************************************************************
    public ForecastSegment(final long start, final long end, final PeriodSummary temperature, final SkyPeriod sky, final ForecastPeriod period, final List<TimeSpan> hourlySpans, final WindStats wind, final Summary extras)
    {
        this.start = start;
        this.end = end;
        this.temperature = temperature;
        this.sky = sky;
        this.period = period;
        // Hourly spans are copied in the order given, without sorting.
        this.hourly.addAll(hourlySpans);
        this.wind = wind;
        this.extras = extras;
    }

    // ************** UTILITY CLASSES ***********************************************************************************
    public static final class SegmentBuilder
    {
        // ************** DATA DEFINITIONS **********************************************************************************
        private final List<ForecastEntry> observations = new ArrayList<ForecastEntry>();
        private final List<TimeSpan> hourlyEntries = new ArrayList<>();

        /**
         * Set by addObservations and cleared once sortObservations has sorted the list.
         */
        private boolean sorted = false;

        /**
         * Each call returns a new array, so the sub-builders in build never share one.
         */
        private ForecastEntry[] observationArray()
        {
            sortObservations();
            return observations.toArray(new ForecastEntry[observations.size()]);
        }

        private void sortObservations()
        {
            if (sorted)
            {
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

        public final SegmentBuilder addObservations(final Collection<ForecastEntry> entries)
        {
            observations.addAll(entries);
            sorted = true;
            return this;
        }

        /**
         * Hourly spans keep insertion order; nothing here sorts them.
         */
        public final SegmentBuilder addHourlyEntries(final List<TimeSpan> entries)
        {
            hourlyEntries.addAll(entries);
            return this;
        }

        public final ForecastSegment build()
        {
            // build needs at least one observation: start and end are read from get(0) and the
            // last element, which throw on an empty list.
            sortObservations();

            final PeriodSummary.Builder tb = new PeriodSummary.Builder();
            tb.add(observationArray());
            final SkyPeriod.SkyPeriodBuilder sb = new SkyPeriod.SkyPeriodBuilder();
            sb.addObservations(observationArray());
            final ForecastPeriod.PeriodBuilder pb = new ForecastPeriod.PeriodBuilder();
            for (ForecastEntry e : observationArray())
            {
                // This calls the package's top-level SegmentBuilder class, not this nested
                // builder, so entries it rejects never reach the precipitation period.
                if (weather.components.forecast2.SegmentBuilder.hasPrecipitation(e))
                    pb.addObservations(e);
            }
            final WindStats w = new WindStats.Builder().add(observationArray()).build();
            final Summary e = new Summary.Builder().add(observationArray()).build();
            // end is the last entry's end in start order.
            return new ForecastSegment(observations.get(0).start, observations.get(observations.size() - 1).end, tb.build(), sb.build(), pb.build(), hourlyEntries, w, e);
        }
    }
}
