/*
 * Picks outfit icons from weather: the constructor registers rules for the head, top, bot, foot
 * and hand slots in an EventScheduler. planOutfit summarizes the current conditions and then the
 * next twelve timeline entries, dispatches the rules against each summary into one queue, and
 * hands the results to a callback as OutfitItems. Items from the current conditions come first at
 * full opacity; if the outlook adds more, a plus icon separates them and the rest are dimmed.
 */
package weather.components;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.List;

import app.util.CollectionUtils;

import weather.forecast.ForecastEntry;
import weather.forecast.ForecastTimeline;
import weather.forecast.Precipitation;
import weather.forecast.WeatherState;

public final class OutfitPlanner {

    private final EventScheduler rules;

    public OutfitPlanner() {
        this.rules = new EventScheduler();

        // Head rules have no numeric threshold and depend only on their condition: minFeelsLike
        // below 8 for one, the summary's complete flag for the other.
        this.rules.addEvent(
                "head", R.drawable.outfit_head_touque,
                null, new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.minFeelsLike < 8f;
                    }
                });
        this.rules.addEvent(
                "head", R.drawable.outfit_head_sunglass,
                null, new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.complete;
                    }
                });
        // Top and bot rules carry only a numeric threshold, ascending within each slot from
        // negative infinity, with no condition.
        this.rules.addEvent("top", R.drawable.outfit_top_coat, Float.NEGATIVE_INFINITY, null);
        this.rules.addEvent("top", R.drawable.outfit_top_shell, -3F, null);
        this.rules.addEvent("top", R.drawable.outfit_top_jacket, 10F, null);
        this.rules.addEvent("top", R.drawable.outfit_top_sweater, 17F, null);
        this.rules.addEvent("top", R.drawable.outfit_top_tee, 22F, null);
        this.rules.addEvent("bot", R.drawable.outfit_bot_pants, Float.NEGATIVE_INFINITY, null);
        this.rules.addEvent("bot", R.drawable.outfit_bot_shorts, 25F, null);
        // The precipitation conditions compare Intensity by ordinal, so they depend on the enum's
        // declaration order; this one needs no secondary precipitation and a primary intensity
        // above Light.
        EventScheduler.EventCondition primaryRainOnly =
                new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.secondaryPrecip.intensity == Precipitation.Intensity.None
                                && forecast.primaryPrecip.intensity
                                .ordinal() > Precipitation.Intensity.Light.ordinal();
                    }
                };
        EventScheduler.EventCondition secondaryRain =
                new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.secondaryPrecip.intensity
                                .ordinal() > Precipitation.Intensity.Light.ordinal();
                    }
                };
        // Holds only when both the primary and the secondary intensities rank below Moderate.
        EventScheduler.EventCondition calmWeather =
                new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.primaryPrecip.intensity
                                .ordinal() < Precipitation.Intensity.Moderate.ordinal()
                                && forecast.secondaryPrecip.intensity
                                .ordinal() < Precipitation.Intensity.Moderate.ordinal();
                    }
                };

        // Foot has two negative-infinity boot rules, one under calmWeather and one under
        // secondaryRain, alongside the rainboot rule.
        this.rules.addEvent(
                "foot", R.drawable.outfit_foot_boot, Float.NEGATIVE_INFINITY, calmWeather);

        this.rules.addEvent(
                "foot", R.drawable.outfit_foot_rainboot, Float.NEGATIVE_INFINITY, primaryRainOnly);
        this.rules.addEvent(
                "foot", R.drawable.outfit_foot_boot, Float.NEGATIVE_INFINITY, secondaryRain);
        this.rules.addEvent(
                "foot", R.drawable.outfit_foot_sneaker, 5F, calmWeather);
        this.rules.addEvent(
                "foot", R.drawable.outfit_foot_sandal, 28F, calmWeather);
        this.rules.addEvent(
                "hand", R.drawable.outfit_hands_mittens, Float.NEGATIVE_INFINITY, null);
        this.rules.addEvent(
                "hand", R.drawable.outfit_hands_gloves, -5F, null);
        // A hand rule at threshold 8 with resource id 0; the umbrella rule below depends only on
        // primary precipitation being anything but None.
        this.rules.addEvent("hand", 0, 8F, null);
        this.rules.addEvent(
                "hand", R.drawable.outfit_hand_umbrella,
                null, new EventScheduler.EventCondition() {
                    public final boolean matches(EventScheduler.ForecastSummary forecast) {
                        return forecast.primaryPrecip.intensity != Precipitation.Intensity.None;
                    }
                });
    }

    /**
     * Dispatches the rules twice into one queue and emits each queued event, plus an optional
     * separator, through itemAction in list order.
     */
    public final void planOutfit(
            WeatherState weather, long time, CollectionUtils.Action<OutfitItem> itemAction) {

        final ForecastTimeline timeline = weather.timeline;
        final int nowIndex = weather.timeline.indexAt(time);

        // The first summary covers the current conditions, bounded by the day's sunrise and
        // sunset.
        EventScheduler.ForecastSummary realtimeWeather =
                EventScheduler.summarize(
                        weather.sunrise,
                        weather.sunset,
                        weather.conditions);
        EventScheduler.EventQueue outfitItems = new EventScheduler.EventQueue();
        rules.dispatchEvents(realtimeWeather, outfitItems);
        // The queue size after the first dispatch marks where items from the current conditions
        // end.
        int currentItemCount = outfitItems.size();

        long forecastStart = weather.sunrise;
        long forecastEnd = weather.sunset;
        // The outlook is capped at twelve entries from nowIndex and at the timeline's end:
        // nowIndex 5 with 10 entries gives subEntries(5, 10), five entries.
        int forecastLength = Math.min(nowIndex + 12, timeline.entries.size());
        ForecastEntry[] outlook = timeline.subEntries(nowIndex, forecastLength)
                .toArray(new ForecastEntry[0]);
        EventScheduler.ForecastSummary dayPeak =
                EventScheduler.summarize(forecastStart, forecastEnd, outlook);

        rules.dispatchEvents(dayPeak, outfitItems);

        List<EventScheduler.ScheduledEvent> events = new ArrayList<>();
        for (EventScheduler.ScheduledEvent event : outfitItems) {
            events.add(event);
        }
        // The plus icon goes in only when the outlook dispatch added items, and it sits at the
        // boundary index.
        if (outfitItems.size() > currentItemCount) {
            events.add(currentItemCount, new EventScheduler.ScheduledEvent(
                    "", R.drawable.outfit_plus, null, null, null));
        }

        // Alpha splits on currentItemCount: with 3 current items and 2 added, indices 0 to 2 get
        // 1, while the plus at 3 and the items at 4 and 5 get 0.54.
        for (int i_event = 0; i_event < events.size(); i_event++) {
            // The event's level field is used as the icon's drawable resource id.
            int resId = events.get(i_event).level;
            float alpha;
            if (i_event < currentItemCount) {
                alpha = 1f;
            } else {
                alpha = 0.54f;
            }
            itemAction.perform(new OutfitItem(resId, alpha));
        }
    }

    /**
     * Immutable pair of a drawable resource id and an opacity; only planOutfit creates these,
     * through the private constructor.
     */
    public static final class OutfitItem {

        public final int resId;
        public final float alpha;

        private OutfitItem(int resId, float alpha) {
            this.resId = resId;
            this.alpha = alpha;
        }
    }

}
