package weather.forecast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import weather.forecast.WeatherValues.WeatherField;

/*
Representation of a set of consecutive forecast entries
 */
public final class ForecastTimeline implements Iterable<ForecastEntry> {
    /**
     * Kept in insertion order. Lookups scan from the front, so where entries overlap the earliest
     * added one wins.
     */
    public final ArrayList<ForecastEntry> entries = new ArrayList<>();

    public ForecastTimeline() {
    }

    /**
     * Store probability of precipitation and precipitation entries, clearing precipitation and accumulations when the probability is too low or nothing is given
     * @param values collection of weather values suitable for a forecast entry
     * @param pop probability of precipitation in percent
     * @param precipitation precipitation entries to store
     */
    public static void fillPrecipitation(WeatherValues values, int pop, Precipitation[] precipitation) {
        // filter precipitations where probability of small false positive is likely
        pop = (pop >= 5)? Math.max(pop, 10): 0;

        // Pop below 5 becomes 0 and pop from 5 to 9 becomes 10, so 3 gives 0, 7 gives 10 and 40
        // stays 40. A zero pop or an empty array also zeroes both accumulations, so no amount is
        // stored without a chance.
        if(pop == 0 || precipitation.length == 0) {
            values.put(WeatherField.Pop, 0);
            values.put(WeatherField.Precipitation, new Precipitation[0]);
            values.put(WeatherField.AccumulationRain, 0.0f);
            values.put(WeatherField.AccumulationSnow, 0.0f);
            return;
        }
        values.put(WeatherField.Pop, pop);
        values.put(WeatherField.Precipitation, precipitation);
    }

    /**
     * Returns a view backed by entries, so adding or removing entries invalidates it.
     */
    public List<ForecastEntry> subEntries(int fromIndex, int toIndex) {
        return entries.subList(fromIndex, toIndex);
    }

    /**
     * Bounds are inclusive, so an entry ending exactly at start is returned. With two or more
     * matches the first entry is rebuilt from start, blending its values toward the second by the
     * share of it already elapsed. An entry from 0 to 100 with start 25 gives weight 0.25.
     */
    public List<ForecastEntry> entriesInRange(long start, long end) {
        List<ForecastEntry> subSegments = new ArrayList<>();
        ForecastEntry newFirstEntry;
        for(ForecastEntry entry: entries) {
            if(entry.start <= end && entry.end >= start) {
                subSegments.add(entry);
            }
        }

        if(subSegments.size() > 1) {// Cut first segment to start with start
            ForecastEntry firstEntry = subSegments.get(0);
            Merger merger = new WeightedMerger((float)(start - firstEntry.start) / (firstEntry.end - firstEntry.start));
            ValueMerger firstEntryValues = new ValueMerger();
            firstEntryValues.merge(firstEntry.conditions, null);
            firstEntryValues.merge(subSegments.get(1).conditions, merger);

            // Update precipitations to smooth
            WeatherValues conditions = firstEntryValues.values;
            // Re-applies the pop threshold to the blended values. Pop must be present in them,
            // since it is unboxed here.
            fillPrecipitation(conditions, (Integer)conditions.get(WeatherField.Pop), (Precipitation[])conditions.get(WeatherField.Precipitation));
            newFirstEntry = new ForecastEntry(start, firstEntry.end, conditions);
            subSegments.set(0, newFirstEntry);
        }
        return subSegments;
    }

    public ForecastEntry getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Null when no entry covers the time.
     */
    public ForecastEntry entryAt(long timeUTC) {
        int i = indexAt(timeUTC);
        if(i >= 0) {
            return entries.get(i);
        }
        return null;
    }

    public void addEntry(WeatherValues conditions, long start, long end) {
        entries.add(new ForecastEntry(start, end, conditions));
    }

    /**
     * Each entry is rebuilt through copy, so entry objects are never shared with the source.
     */
    public void replaceWith(ForecastTimeline sourceForecast) {
        entries.clear();
        for(ForecastEntry entry: sourceForecast.entries) {
            entries.add(entry.copy());
        }
    }

    /**
     * Find the index of the entry covering a time
     * @param timeUTC time to get segment for
     * @return index of the entry, or -1 if no entry covers the time
     */
    public int indexAt(long timeUTC) {
        // Both bounds are inclusive, so a time on the boundary between two entries resolves to the
        // earlier index.
        ForecastEntry entry;
        for(int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if(entry.start <= timeUTC && entry.end >= timeUTC) {
                return i;
            }
        }
        return -1;
    }

    public WeatherValues getConditions(int index) {
        return entries.get(index).conditions;
    }

    public long getStart(int index) {
        return entries.get(index).start;
    }

    public long getEnd(int index) {
        return entries.get(index).end;
    }

    @Override
    public Iterator<ForecastEntry> iterator() {
        return entries.iterator();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for(ForecastEntry entry: this) {
            builder.append(entry.toString());
            builder.append("\n");
        }
        return builder.toString();
    }
}
