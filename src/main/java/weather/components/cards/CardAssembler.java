package weather.components.cards;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.CollectionUtils;
import elrivik.util.Strings;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.PrioritizedItem;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;
import weather.components.forecast2.ForecastSegment;
import weather.components.forecast2.Segments;

/**
 * Constructs hud cards and human-friendly descriptions of prioritized items for current conditions display.
 *
 */
public final class CardAssembler {

    /**
     * Returns a human-friendly summary of prioritized items.
     * @param context A Context, used for description resolution.
     * @param items A list of PrioritizedItems, used to generate context data if applicable.
     * @param maxLength The length the summary should stay under.
     * @return A string describing the conditions to show on a card.
     */
    public static String summarize(final Context context,
                                   List<PrioritizedItem> items,
                                   final int maxLength,
                                   final UnitSystem unit) {
        // Keeps only Summarizable items; the rest cannot produce a description.
        final List<PrioritizedItem> sourced = CollectionUtils.filterTo(items, new ArrayList<PrioritizedItem>()
        , new CollectionUtils.Matcher() {
            @Override
            public boolean matches(Object input) {
                return (PrioritizedItem) input instanceof Summarizable;
            }
        });
        // Sorting by priority lets higher-priority descriptions claim the length budget first.
        Collections.sort(sourced, PrioritizedItem.PRIORITY_ORDER);
        final List<String> filtered = CollectionUtils.filterTo(
                CollectionUtils.mapTo(sourced, new ArrayList<String>(),
                        new CollectionUtils.Mapper() {
                            @Override
                            public Object map(Object input) {
                                return ((Summarizable)(PrioritizedItem) input).describe(context);
                            }
                        }),
                new ArrayList<String>(), new CollectionUtils.Matcher() {
                    @Override
                    public boolean matches(Object input) {
                        // Empty descriptions are dropped so they never add a bare ". " separator.
                        return !(TextUtils.isEmpty((String) input));
                    }
                }
        );
        // Appends each description while the summary stays under maxLength.
        return (String) CollectionUtils.fold(
                filtered,
                "",
                new CollectionUtils.Reducer() {
                    @Override
                    public Object reduce(Object a, Object b) {
                        final String previous = (String) a;
                        final String next = Strings.join(". ", previous, (String) b);
                        // The first description is always kept, even if it is longer than
                        // maxLength.
                        if (TextUtils.isEmpty(previous)) {
                            return next;
                        }
                        // The limit is strict, and a skipped description does not stop later
                        // shorter ones. With maxLength 20, "Windy" plus "Light rain later today"
                        // makes 29 characters and is skipped, while "Windy. Humid" at 12 is kept.
                        if (next.length() < maxLength) {
                            return next;
                        }
                        else {
                            return previous;
                        }
                    }
                }
        );
    }

    /***
     * Builds HUD items for the highest-priority items that can be shown as cards.
     * @param items A list of items to show in the card.
     * @param unit A UnitSystem, used to localize units where applicable.
     * @return A list of HUD items.
     */
    public static List<HudItem> buildCards(List<PrioritizedItem> items, final UnitSystem unit) {
        final List<PrioritizedItem> sources = (List<PrioritizedItem>) CollectionUtils.filterTo(items, new ArrayList<PrioritizedItem>(),
                new CollectionUtils.Matcher() {
                    @Override
                    public boolean matches(Object input) {
                        return (PrioritizedItem) input instanceof CardProvider;
                    }
                });
        final CollectionUtils.Mapper buildCard = new CollectionUtils.Mapper() {
            @Override
            public Object map(Object input) {
                final PrioritizedItem item = (PrioritizedItem) input;
                return ((CardProvider) item).build(unit);
            }
        };
        final List<PrioritizedItem> visibleItems = new ArrayList<PrioritizedItem>(sources);
        // Sorts a copy so that sources keeps its input order.
        Collections.sort(visibleItems, PrioritizedItem.PRIORITY_ORDER);
        // Picks at most the three highest-priority providers.
        final Set<PrioritizedItem> visible = new HashSet<PrioritizedItem>(
                visibleItems.subList(0, Math.min(3, sources.size()))
        );
        // Cards are built in input order, not priority order, so the order of collectCards decides
        // the display order.
        final List<PrioritizedItem> toBuild = CollectionUtils.filterTo(
                sources, new ArrayList<PrioritizedItem>(), new CollectionUtils.Matcher() {
                    @Override
                    public boolean matches(Object input) {
                        final PrioritizedItem item = (PrioritizedItem) input;
                        return visible.contains(item);
                    }
                });
        final List<HudItem> cards = (List<HudItem>) CollectionUtils.mapTo(
                toBuild, new ArrayList<HudItem>(), buildCard
        );
        return (List<HudItem>) CollectionUtils.filterTo(
                cards,
                new ArrayList<HudItem>(),
                new CollectionUtils.Matcher() {
                    @Override
                    public boolean matches(Object input) {
                        final HudItem item = (HudItem) input;
                        // Incomplete cards are removed after the top three are chosen, so fewer
                        // than three cards can come back.
                        return !TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.description) &&
                            item.iconRes != 0;
                    }
                }  // Keeps only items that have a title, a description and an icon.
        );
    }

    /**
     * Returns the cards to build for the view.
     * @param state A WeatherState, used to build cards from the current conditions and forecast.
     * @param segment A ForecastSegment, used to build cards for timespans (wind, precipitation, etc.) rather than instantaneous values.
     * @return A list of prioritized items.
     */
    public static List<PrioritizedItem> collectCards(final WeatherState state, final ForecastSegment segment) {
        final List<PrioritizedItem> items = new ArrayList<>();
        // The order of addition here is the order cards appear in buildCards.
        items.add(PrecipitationWindow.create(state, segment.period));
        // Sky description, only shown if not precipitating.
        if (segment.period.peakPrecipType() == Precipitation.PrecipType.None) {
            // The sky card reads segment.sky.
            items.add(new SkyTrendCard(segment.sky));
        }
        items.add(WindItem.fromObservation(state.conditions));
        // Precipitation card, displaying amount depending on precip type.
        items.add(PrecipitationCard.create(state, segment.period));
        // Humidity level, derived from dew point.
        CardAssembler.addIfVisible(items, HumidityCard.fromObservation(state.conditions), PrioritizedItem.Priority.Normal);
        items.add(VisibilityItem.fromObservation(state.conditions, segment.extras));
        CardAssembler.addIfVisible(items, UvItem.fromForecast(state), PrioritizedItem.Priority.Normal);
        return items;
    }

    public static ForecastSegment buildPeriod(final WeatherState state, final int hours) {
        // The window ends one millisecond short of lastUpdate plus the given hours; 6 hours gives
        // an end 21,599,999 ms after lastUpdate. The long literal keeps the product from
        // overflowing int beyond 596 hours.
        final List<ForecastEntry> relativeEntries = state.timeline.entriesInRange(
                state.lastUpdate, state.lastUpdate + 3600000L * hours - 1L
        );
        final List<ForecastEntry> makeRelative =
            Segments.toRelativeObservations(state.utcOffset, relativeEntries.toArray(
                    new ForecastEntry[0]
            ));
        return new ForecastSegment.SegmentBuilder()
                .addObservations(makeRelative)
                .addHourlyEntries(state.entries)
                .build();
    }

    private static void addIfVisible(List<PrioritizedItem> filtered, PrioritizedItem item, PrioritizedItem.Priority priority) {
        // Compares ordinals, so it depends on the declaration order of Priority.
        if (item.priority.ordinal() <= priority.ordinal()) {
            filtered.add(item);
        }
    }
}
