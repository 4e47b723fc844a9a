/*
 * Decides which threshold-based weather events fire for a forecast window. summarize reduces
 * forecast entries to a ForecastSummary: the feels-like range, the strongest rain and non-rain
 * precipitation, and a clear-sky flag. dispatchEvents walks each key group and picks the hottest
 * matching event, the coldest matching event and every matching condition-only event. It hands
 * each pick to EventQueue.tryAdd, which turns away events that overlap ones already queued under
 * the same key. addEvent marks the scheduler dirty, so the next dispatch first derives each
 * event's upper bound from the thresholds stored after it.
 */
package weather.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherValues.WeatherField;

public final class EventScheduler {

    /**
     * Insertion order is kept both for the keys and within each list, and the upper-bound mapping
     * in dispatchEvents depends on the list order.
     */
    private LinkedHashMap<String, ArrayList<ScheduledEvent>> eventsByKey = new LinkedHashMap<>();
    /**
     * Starts true, is set by addEvent and is cleared only after every group has been remapped.
     */
    private boolean dirty = true;

    public void addEvent(final String key, final int level, final Float tempCheckC, final EventCondition condition) {
        // Both bounds start at tempCheckC and the real upper bound is filled in during dispatch. A
        // null tempCheckC makes an event that fires on its condition alone.
        final ScheduledEvent event = new ScheduledEvent(key, level, tempCheckC, tempCheckC, condition);

        ArrayList<ScheduledEvent> eventsList = this.eventsByKey.get(key);
        if(eventsList == null) {
            eventsList = new ArrayList<>();
            this.eventsByKey.put(key, eventsList);
        }

        eventsList.add(event);

        this.dirty = true;
    }

    public void dispatchEvents(final ForecastSummary summary, final EventQueue output) {
        if(this.dirty) {
            // Putting a new list under a key that is already present is not a structural change to
            // an insertion-ordered LinkedHashMap, so replacing values while iterating keySet is
            // allowed.
            for(final String key : this.eventsByKey.keySet()) {
                final ArrayList<ScheduledEvent> group = this.eventsByKey.get(key);
                final ArrayList<ScheduledEvent> mapped = new ArrayList<>();

                for (int i = 0; i < group.size(); ++i) {
                    final ScheduledEvent event = group.get(i);
                    if (event.minValue == null) {
                        mapped.add(event);
                        continue;
                    }

                    // The upper bound is the next distinct non-null threshold later in the list,
                    // not the next larger one. For example, thresholds added as 0, 0, 10, null, 20
                    // map to [0,10), [0,10), [10,20), none and [20,∞). The ranges join up only
                    // when thresholds are added in ascending order.
                    float minTempThreshold = event.minValue;
                    float maxTempThreshold = Float.POSITIVE_INFINITY;
                    for (int j = i + 1; j < group.size(); ++j) {
                        final ScheduledEvent rEvent = group.get(j);
                        if (rEvent.minValue != null && event.minValue.floatValue() != rEvent.minValue.floatValue()) {
                            maxTempThreshold = rEvent.minValue;
                            break;
                        }
                    }

                    final ScheduledEvent mappedEvent = new ScheduledEvent(event.key, event.level, minTempThreshold, maxTempThreshold, event.condition);
                    mapped.add(mappedEvent);
                }

                this.eventsByKey.put(key, mapped);
            }

            this.dirty = false;
        }

        for(final List<ScheduledEvent> group : this.eventsByKey.values()) {
            // Sorting works on a copy, so the stored group keeps the insertion order that
            // remapping relies on.
            final List<ScheduledEvent> events = new ArrayList<>(group);

            // Sort events by threshold ascending, events without a threshold last
            Collections.sort(events, new Comparator<ScheduledEvent>() {
                @Override
                public int compare(final ScheduledEvent left, final ScheduledEvent right) {
                    // The reference check also covers two null thresholds. A single null sorts
                    // after any number.
                    if(left.minValue == right.minValue) { return 0; }
                    if(left.minValue == null || right.minValue == null) {
                        return (left.minValue != null) ? -1 : 1;
                    }
                    return left.minValue.compareTo(right.minValue);
                }
            });

            // Find hottest event
            for(int i = events.size() - 1; i >= 0; --i) {
                final ScheduledEvent event = events.get(i);
                if(event.minValue != null && event.minValue <= summary.maxFeelsLike) {
                    if(event.condition == null || event.condition.matches(summary)) {
                        if(event.level != 0) {
                            output.tryAdd(event, summary);
                        }
                        break;
                    }
                }
            }

            // Find coldest event
            for(int i = 0; i < (events.size()); ++i) {
                final ScheduledEvent event = events.get(i);
                if(event.maxValue != null && event.maxValue > summary.minFeelsLike) {
                    if(event.condition == null || event.condition.matches(summary)) {
                        if(event.level != 0) {
                            output.tryAdd(event, summary);
                        }
                        break;
                    }
                }
            }

            // Add all events with no range
            for(final ScheduledEvent event : events) {
                if(event.minValue == null && event.condition != null) {
                    if(event.condition.matches(summary)) {
                        if(event.level != 0) {
                            output.tryAdd(event, summary);
                        }
                    }
                }
            }
        }
    }

    public static ForecastSummary summarize(final long startTime, final long endTime, final ForecastEntry... forecasts) {
        // The starting extremes survive with no entries, which gives min +∞ and max −∞. complete
        // is then true, because Math.min(2, 0) is 0.
        float minFeelsLikeC = Float.POSITIVE_INFINITY;
        float maxFeelsLikeC = Float.NEGATIVE_INFINITY;

        Precipitation primaryPrecipitation = new Precipitation(Precipitation.PrecipType.None, Precipitation.Intensity.None, 0);
        Precipitation secondaryPrecipitation = new Precipitation(Precipitation.PrecipType.None, Precipitation.Intensity.None, 0);

        int clearCount = 0;
        for (final ForecastEntry entry : forecasts) {
            final float tempC = entry.conditions.get(WeatherField.AirTemperatureC);
            final float dewPointC = entry.conditions.get(WeatherField.DewPointC);
            final float windKmh = entry.conditions.get(WeatherField.WindSpeedKmh);
            float feelsLikeC = WeatherCalculator.feelsLike(tempC, dewPointC, windKmh, null);
            // At or below 20 °C the feels-like value is capped at the air temperature, so there
            // the calculator can only lower it.
            if(tempC <= 20)
                feelsLikeC = Math.min(tempC, feelsLikeC);

            minFeelsLikeC = Math.min(minFeelsLikeC, feelsLikeC);
            maxFeelsLikeC = Math.max(maxFeelsLikeC, feelsLikeC);

            final Precipitation[] precip = entry.conditions.get(WeatherField.Precipitation);
            // Rain goes into the primary slot and everything else into the secondary slot, both
            // starting at None/None. A candidate replaces the held value when its type ordinal or
            // its intensity ordinal is greater, so enum declaration order sets the ranking.
            for (int i = 0; (precip != null) && (i < precip.length); ++i) {
                if (precip[i].type.isRain()) {
                    if ((precip[i].type.ordinal() > primaryPrecipitation.type.ordinal()) ||
                            (precip[i].intensity.ordinal() > primaryPrecipitation.intensity.ordinal())) {
                        primaryPrecipitation = precip[i];
                    }
                } else {
                    if ((precip[i].type.ordinal() > secondaryPrecipitation.type.ordinal()) ||
                            (precip[i].intensity.ordinal() > secondaryPrecipitation.intensity.ordinal())) {
                        secondaryPrecipitation = precip[i];
                    }
                }
            }

            // An entry counts as clear when cloud cover is at most 3, it has no precipitation, and
            // its midpoint passes isWithinDayOffset for the window with a 30-minute margin
            // (30*60000 = 1,800,000 ms).
            clearCount += ((((Integer)entry.conditions.get(WeatherField.CloudCover)) <= 3) && ((precip == null) || (precip.length == 0))
                    && WeatherCalculator.isWithinDayOffset(startTime, endTime, (entry.start + entry.end) / 2, 30*60000))
                    ? 1
                    : 0;
        }

        // At least two clear entries are needed, or every entry when fewer than two are given. For
        // example, one forecast needs one clear entry.
        return new ForecastSummary(minFeelsLikeC, maxFeelsLikeC,
                primaryPrecipitation, secondaryPrecipitation,
                (clearCount >= Math.min(2, forecasts.length)));
    }

    // Data classes

    public interface EventCondition {
        boolean matches(final ForecastSummary section);
    }

    public static final class ForecastSummary {
        public final float minFeelsLike;
        public final float maxFeelsLike;

        public final Precipitation primaryPrecip;
        public final Precipitation secondaryPrecip;

        public final boolean complete;

        public ForecastSummary(final float minFeelsLike, final float maxFeelsLike,
                               final Precipitation primaryPrecipitation, final Precipitation secondaryPrecipitation,
                               final boolean complete) {
            this.minFeelsLike = minFeelsLike;
            this.maxFeelsLike = maxFeelsLike;

            this.primaryPrecip = primaryPrecipitation;
            this.secondaryPrecip = secondaryPrecipitation;

            this.complete = complete;
        }
    }

    public static final class ScheduledEvent {
        public final int level;
        public final String key;
        public final Float minValue;
        public final Float maxValue;
        public final EventCondition condition;

        public ScheduledEvent(final String key, final int level, final Float minValue, final Float maxValue, final EventCondition condition) {
            this.level = level;
            this.key = key;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.condition = condition;
        }
    }

    public static final class EventQueue implements Iterable<ScheduledEvent> {
        /**
         * entriesByKey holds the per-key records that overlap checks use. entries holds the
         * accepted events in acceptance order for iteration and size.
         */
        private final HashMap<String, List<EventRecord>> entriesByKey = new HashMap<>();
        private final List<ScheduledEvent> entries = new ArrayList<>();

        /**
         * The key's record list is created before the overlap check, so overlaps always has a list
         * to iterate. The method returns true only when the event was queued.
         */
        public boolean tryAdd(final ScheduledEvent event, final ForecastSummary window) {
            List<EventRecord> records = this.entriesByKey.get(event.key);
            if (records == null) {
                records = new ArrayList<>();
                this.entriesByKey.put(event.key, records);
            }

            if (!this.overlaps(event, window)) {
                records.add(new EventRecord(event, window));
                this.entries.add(event);
                return true;
            }

            return false;
        }

        public int size() {
            return this.entries.size();
        }

        @Override
        public Iterator<ScheduledEvent> iterator() {
            return this.entries.iterator();
        }

        private boolean overlaps(final ScheduledEvent event, final ForecastSummary window) {
            // Only events under the same key are compared. The same instance counts as an overlap.
            // Pairs where either event has no threshold, or both share a level, never block each
            // other.
            for (final EventRecord check : this.entriesByKey.get(event.key)) {
                if (check.event == event) {
                    return true;
                }

                if ((event.minValue == null) || (check.event.minValue == null) || (event.level == check.event.level)) {
                    continue;
                }

                boolean overlap = false;
                // Overlap means the window's feels-like range lies inside the queued event's range
                // widened by 2 degrees on each side. For example, with [10,20) already queued, a
                // window of 9 to 21 gives 21−20=1 and 10−9=1, so an event of another level is
                // turned away.
                if ((window.maxFeelsLike >= check.event.minValue - 2) && (window.minFeelsLike <= check.event.maxValue + 2)) {
                    if (((window.maxFeelsLike - check.event.maxValue) <= 2) && ((check.event.minValue - window.minFeelsLike) <= 2)) {
                        overlap = true;
                    }
                }

                if (overlap) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Pairs a queued event with the summary it was accepted for.
         */
        private final class EventRecord {
            public final ForecastSummary window;
            public final ScheduledEvent event;

            public EventRecord(final ScheduledEvent event, final ForecastSummary window) {
                this.event = event;
                this.window = window;
            }
        }
    }

}
