/*
 * Builds weather fixtures by hand and feeds them straight to the adapter, formatters, builders and
 * custom views under Robolectric, then checks card order, wording, levels, derived temperatures
 * and what the views record or draw. The helpers values, state and hour make the fixtures, and
 * cards reads the adapter back as a list of CardType. Tests share no state. Each takes its clock
 * from System.currentTimeMillis, rounded down where bucket or hour boundaries change the result,
 * or from a fixed instant given as a multiple of HOUR.
 */
package weather.components.today;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rainbreak.apps.weather.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elrivik.geo.GeoPoint;
import weather.components.cards.CardAssembler;
import weather.components.cards.PrecipitationWindow;
import weather.components.forecast.DailyForecast;
import weather.components.forecast.ForecastBuilder;
import weather.components.forecast2.DayPeriod;
import weather.components.forecast2.ForecastPeriod;
import weather.components.forecast2.TimeOfDay;
import weather.components.forecast2.WeatherSummaries;
import weather.components.forecast2.WindStats;
import weather.components.ui.BarGraphView;
import weather.forecast.ForecastEntry;
import weather.components.ui.CurveGraphView;
import weather.components.ui.PageDotsView;
import weather.components.ui.RangeGraphView;
import weather.forecast.Observation;
import weather.forecast.Precipitation;
import weather.forecast.Precipitation.Intensity;
import weather.forecast.Precipitation.PrecipType;
import weather.forecast.TimeSpan;
import weather.forecast.Timeline;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.forecast.WeatherValues.WeatherField;

/**
 * The rules the Today and next-days cards rest on: which cards show for which weather, the
 * precipitation wording, the chance levels and the next-days highs and lows, and the views they
 * draw with.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    /**
     * Milliseconds in one hour (60 × 60 × 1000), so offsets such as 2 * HOUR land on whole hours.
     */
    private static final long HOUR = 3600000L;

    /**
     * The cloud cover is tied to pop, 10 when any chance is given and 2 otherwise, so a wet hour
     * never reads as clear sky. With no precipitation arguments the field holds an empty array
     * rather than nothing.
     */
    private static WeatherValues values(float tempC, int pop, Precipitation... precipitation) {
        WeatherValues values = new WeatherValues();
        values.put(WeatherField.AirTemperatureC, tempC);
        values.put(WeatherField.Pop, pop);
        values.put(WeatherField.CloudCover, pop > 0 ? 10 : 2);
        values.put(WeatherField.Precipitation, precipitation);
        return values;
    }

    /**
     * Every state sits at the same fixed location with lastUpdate equal to the test's clock. It is
     * marked finished before the tests add entries, timeline values or periods to it directly.
     */
    private static WeatherState state(long now) {
        WeatherState state = new WeatherState();
        state.location = new GeoPoint(44.65, -63.57, 0);
        state.lastUpdate = now;
        state.markFinished();
        return state;
    }

    /**
     * Relies on getItemViewType returning the ordinal of a CardType, so each position maps back
     * through values(); a view type outside that range would throw here.
     */
    private static List<CardType> cards(TodayAdapter adapter) {
        List<CardType> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(CardType.values()[adapter.getItemViewType(i)]);
        }
        return types;
    }

    @Test
    public void nextHourRainAddsPrecipitationCardAndFreeUsersGetSubscribeSequence() {
        // Unrounded time is enough here because the rain windows are offsets of many minutes from
        // now.
        long now = System.currentTimeMillis();
        WeatherState dry = state(now);
        WeatherState wet = state(now);
        // The span starts 20 minutes ahead and runs two hours, so it falls inside the next hour
        // that the Precipitation card looks at.
        wet.entries.add(new TimeSpan(TimeSpan.PeriodKind.Rain, now + 20 * 60000L, now + 2 * HOUR));

        // The second constructor argument is what switches the adapter between the subscriber
        // sequence and the free one checked at the end.
        TodayAdapter adapter = new TodayAdapter(null, false);
        adapter.setWeather(dry);
        assertEquals(Arrays.asList(CardType.Summary, CardType.Hourline, CardType.Radar, CardType.CurrentDetails,
                CardType.DayLight, CardType.FooterPadding, CardType.FooterBackToTop), cards(adapter));
        // The radar card's id is read before the update so it can be compared once the
        // Precipitation card has been inserted ahead of CurrentDetails.
        long radarId = adapter.getItemId(2);

        adapter.setWeather(wet);
        // The new card goes in at index 3, pushing CurrentDetails and everything after it down one
        // place, which brings the count from 7 to 8.
        assertEquals(CardType.Precipitation, cards(adapter).get(3));
        assertEquals(8, adapter.getItemCount());
        // The same card for the same place keeps its id across updates.
        assertEquals(radarId, adapter.getItemId(2));

        // Rain later than the next hour does not count.
        WeatherState later = state(now);
        // The span starts exactly two hours ahead, outside the next hour, so the sequence returns
        // to the dry one.
        later.entries.add(new TimeSpan(TimeSpan.PeriodKind.Rain, now + 2 * HOUR, now + 3 * HOUR));
        adapter.setWeather(later);
        assertFalse(cards(adapter).contains(CardType.Precipitation));

        // The free adapter gets the wet state, yet it still leaves out the Precipitation card and
        // shows RadarFree in place of Radar.
        TodayAdapter free = new TodayAdapter(null, true);
        free.setWeather(wet);
        List<CardType> freeCards = cards(free);
        assertTrue(freeCards.contains(CardType.RadarFree) && freeCards.contains(CardType.FooterSubscribe));
        assertFalse(freeCards.contains(CardType.Radar) || freeCards.contains(CardType.Precipitation));
    }

    @Test
    public void nextHourCardGraphsFiveMinuteMaximaWithEveryOtherLabel() {
        // Rounding down to a whole 10 minutes (600000 ms) puts the first five-minute bucket on a
        // boundary, so the pairs of labels start on the first bar.
        long now = System.currentTimeMillis() / 600000L * 600000L;
        WeatherState state = state(now);
        // The span opened a minute ago, so the precipitation is already under way when the card
        // binds.
        state.entries.add(new TimeSpan(TimeSpan.PeriodKind.Rain, now - 60000L, now + 30 * 60000L));
        // Sixty one-minute samples: in minutes 0 to 29, sample 2 of each five is 0.6 and the rest
        // are 0.2; minutes 30 to 59 stay 0.
        float[] rain = new float[60];
        for (int i = 0; i < 30; i++) {
            rain[i] = i % 5 == 2 ? 0.6f : 0.2f;
        }
        // One sample per minute (60000 ms), starting at the rounded clock.
        state.precipitationForecast = new Timeline(rain, now, 60000L);

        PrecipitationView card = new PrecipitationView(new FrameLayout(RuntimeEnvironment.getApplication()));
        card.bind(state, now);
        BarGraphView graph = (BarGraphView) card.itemView.findViewById(R.id.today_precip_graph);
        // Each bar takes the largest sample in its five minutes: the six groups covering minutes 0
        // to 29 each hold a 0.6, and the six after them are all zero, giving 12 bars.
        assertEquals(Arrays.asList(0.6f, 0.6f, 0.6f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f, 0f, 0f, 0f), graph.curves.get(0).values);
        // Labels on every other five-minute step, from the first bar, up to the last labelled one.
        assertEquals(11, graph.bottomLabels.size());
        for (int i = 0; i < 11; i++) {
            // Even indexes 0, 2, … 10 carry text and odd ones are empty.
            assertEquals(i % 2 == 0, !graph.bottomLabels.get(i).isEmpty());
        }
    }

    @Test
    public void chanceLevelsDecideWordingAndScene() {
        // The boundaries traced: 0 is None, up to 70 is Chance, 71 to 90 is Likely, and 91 and
        // above is Expected.
        assertEquals(PrecipFormatter.ChanceLevel.None, PrecipFormatter.ChanceLevel.fromPercent(0));
        assertEquals(PrecipFormatter.ChanceLevel.Chance, PrecipFormatter.ChanceLevel.fromPercent(70));
        assertEquals(PrecipFormatter.ChanceLevel.Likely, PrecipFormatter.ChanceLevel.fromPercent(71));
        assertEquals(PrecipFormatter.ChanceLevel.Likely, PrecipFormatter.ChanceLevel.fromPercent(90));
        assertEquals(PrecipFormatter.ChanceLevel.Expected, PrecipFormatter.ChanceLevel.fromPercent(91));

        // A zero chance wipes out the text altogether instead of adding a prefix.
        assertEquals("", PrecipFormatter.applyChance(0, "Rain"));
        // The type name is lowercased after the prefix, so "Snow" becomes "Chance of snow".
        assertEquals("Chance of snow", PrecipFormatter.applyChance(40, "Snow"));
        assertEquals("Likely rain", PrecipFormatter.applyChance(80, "Rain"));
        assertEquals("Expect rain", PrecipFormatter.applyChance(95, "Rain"));
        // Just above 95 the wording drops its prefix and the type stands alone, though 96 is still
        // at the Expected level.
        assertEquals("Rain", PrecipFormatter.applyChance(96, "Rain"));

        // The scene draws precipitation only from Likely up.
        assertEquals(0, WeatherIcons.landScenePrecip(PrecipType.Rain, 70));
        assertTrue(WeatherIcons.landScenePrecip(PrecipType.Rain, 71) != 0);
        // Snow and rain at the same chance give different scene resources.
        assertTrue(WeatherIcons.landScenePrecip(PrecipType.Snow, 71) != WeatherIcons.landScenePrecip(PrecipType.Rain, 71));
    }

    @Test
    public void precipitationWindowWordsStartEndAndChance() {
        // Whole-hour time keeps the "in 2 hrs" and "next 3 hrs" counts free of leftover minutes.
        long now = System.currentTimeMillis() / HOUR * HOUR;
        WeatherState state = state(now);
        // Hours 2, 3 and 4 are wet at 80%; the rest are dry, so the rain starts two hours ahead
        // and stops at the start of hour 5.
        int[] pops = {0, 0, 80, 80, 80, 0, 0, 0, 0};
        for (int i = 0; i < pops.length; i++) {
            Precipitation[] p = pops[i] > 0
                    ? new Precipitation[]{new Precipitation(PrecipType.Rain, Intensity.Light, pops[i])} : new Precipitation[0];
            WeatherValues values = values(12f, pops[i], p);
            // Wet hours accumulate 1.5 of rain and every hour gets zero snow, so only rain can be
            // described.
            values.put(WeatherField.AccumulationRain, pops[i] > 0 ? 1.5f : 0f);
            values.put(WeatherField.AccumulationSnow, 0f);
            // Each entry ends one millisecond before the next begins, so the hours touch without
            // overlapping.
            state.timeline.addEntry(values, now + i * HOUR, now + (i + 1) * HOUR - 1);
        }
        // The period is built once from the same entries and reused for both windows; only
        // lastUpdate changes between them.
        ForecastPeriod period = new ForecastPeriod.PeriodBuilder()
                .addObservations(state.timeline.entries.toArray(new ForecastEntry[0])).build();

        // Likely rain two hours ahead: intensity and type of the period's first precipitation.
        PrecipitationWindow starting = PrecipitationWindow.create(state, period);
        assertEquals("Light rain in 2 hrs", starting.describe(RuntimeEnvironment.getApplication()));
        // The title carries the period's chance, 80%, and before the rain starts the description
        // gives its start time.
        assertEquals("80%", starting.build(null).title);
        assertTrue(starting.build(null).description.startsWith("At "));

        // Under way now, it ends at the start of the first of three dry hours.
        state.lastUpdate = now + 2 * HOUR + 60000L;
        PrecipitationWindow ending = PrecipitationWindow.create(state, period);
        assertEquals("Light rain next 3 hrs", ending.describe(RuntimeEnvironment.getApplication()));
        // While it is raining the description gives the end time instead of the start.
        assertTrue(ending.build(null).description.startsWith("Until "));

        // The HUD row lists it as a card with its chance.
        assertEquals("80%", CardAssembler.buildCards(new ArrayList<>(Arrays.asList(
                (weather.forecast.PrioritizedItem) starting)), null).get(0).title);
    }

    /**
     * One-hour entry ending a millisecond before the next hour, matching how the timeline entries
     * are laid out above.
     */
    private static ForecastEntry hour(long start, WeatherValues values) {
        return new ForecastEntry(start, start + HOUR - 1, values);
    }

    @Test
    public void forecastTextNamesEverySlotARangeTouchesAndWhenCloudsEnd() {
        // A fixed instant, so slot and cloud boundaries do not depend on the clock that runs the
        // test.
        long day = 1704067200000L;
        // 08:00 to 10:00 touches early and late morning.
        assertArrayEquals(new DayPeriod[]{DayPeriod.Morning}, TimeOfDay.getSlots(day + 8 * HOUR, day + 10 * HOUR));

        // Clear for one hour after the first, then cloudy again until the end: the text says when.
        int[] covers = {100, 0, 100, 100, 100, 100};
        ForecastEntry[] sky = new ForecastEntry[covers.length];
        for (int i = 0; i < covers.length; i++) {
            WeatherValues values = new WeatherValues();
            values.put(WeatherField.CloudCover, covers[i]);
            // Hour i starts at 6 + i after the fixed instant.
            sky[i] = hour(day + (6 + i) * HOUR, values);
        }
        assertEquals("early morning", WeatherSummaries.describeCloudPeriods(RuntimeEnvironment.getApplication(), sky).footer);
    }

    @Test
    public void windAndPrecipitationPeriodsTakeEveryEntry() {
        long day = 1704067200000L;
        // Speed and gust pairs per hour: 40/40, 20/35, 10/25, with speeds falling each hour.
        float[][] winds = {{40f, 40f}, {20f, 35f}, {10f, 25f}};
        ForecastEntry[] entries = new ForecastEntry[winds.length];
        for (int i = 0; i < winds.length; i++) {
            WeatherValues values = new WeatherValues();
            values.put(WeatherField.WindSpeedKmh, winds[i][0]);
            values.put(WeatherField.WindGustKmh, winds[i][1]);
            // Every hour blows from the same direction, so only speed can change the result.
            values.put(WeatherField.WindDirection, 270);
            entries[i] = hour(day + i * HOUR, values);
        }
        // The last hour is the lowest, though its gust is above the second hour's speed.
        WindStats wind = new WindStats.Builder().add(entries).build();
        assertEquals(WindStats.WindTrend.Decreasing, wind.trend);
        // endSpeed is the last hour's speed, 10, not its gust of 25.
        assertEquals(10f, wind.endSpeed, 0f);

        // An hour without a precipitation reading adds no precipitation.
        WeatherValues dry = new WeatherValues();
        dry.put(WeatherField.Pop, 0);
        assertTrue(new ForecastPeriod.PeriodBuilder().addObservations(hour(day, dry)).build().entries.isEmpty());
    }

    @Test
    public void nextDaysPairDayHighsWithNightLowsAndFillMissingOnes() {
        // Whole-hour time so the past entries and the 12-hour periods line up on hour boundaries.
        long now = System.currentTimeMillis() / HOUR * HOUR;
        WeatherState state = state(now);
        for (int i = 0; i < 3; i++) {
            // Three hours at 7, 8 and 9 degrees running from two hours before now to one hour
            // after it; the largest, 9, is the top so far used below.
            state.timeline.addEntry(values(7f + i, 0), now + (i - 2) * HOUR, now + (i - 1) * HOUR - 1);
        }
        String[] names = {"Tonight", "Monday", "Monday night", "Tuesday", "Tuesday night", "Wednesday"};
        float[] temps = {1f, 12f, 3f, 14f, 5f, 16f};
        for (int i = 0; i < names.length; i++) {
            // Six 12-hour periods from now with chances 0, 10, 20, 30, 40 and 50 (10 × index),
            // alternating nights and days.
            state.cache.periods.add(new Observation(names[i], now + i * 12 * HOUR, now + (i + 1) * 12 * HOUR - 1,
                    "", "", "", 0, "", "", values(temps[i], 10 * i)));
        }

        List<DailyForecast> days = ForecastBuilder.buildDailyForecasts(state, 6);
        // The periods pair into four days: Tonight alone, Monday with its night, Tuesday with its
        // night, and Wednesday alone.
        assertEquals(4, days.size());
        // Tonight alone: no high, which falls back to the larger of low + 2 and today's top so far (9).
        assertFalse(days.get(0).hasHigh);
        // With a low of 1, low + 2 is 3, so the top so far of 9 wins.
        assertEquals(9f, days.get(0).high, 0f);
        assertEquals(1f, days.get(0).low, 0f);
        assertEquals(12f, days.get(1).high, 0f);
        assertEquals(3f, days.get(1).low, 0f);
        // Day and night chances come from their own periods: Monday at index 1 gets 10 and Monday
        // night at index 2 gets 20.
        assertEquals(10, days.get(1).dayPrecipChance);
        assertEquals(20, days.get(1).nightPrecipChance);
        // Wednesday has no night: its low falls back to the smaller of high - 2 and the mean of the
        // later nights (5).
        assertFalse(days.get(3).hasLow);
        // Wednesday's high of 16 gives high − 2 = 14, so the smaller value, 5, becomes the low.
        assertEquals(5f, days.get(3).low, 0f);
    }

    @Test
    public void cardFadeCancelledBeforeItStartsEndsAndShowsTheCard() {
        View view = new View(RuntimeEnvironment.getApplication());
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the plain view.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        CardItemAnimator animator = new CardItemAnimator();
        // No pre-layout info is passed, as for a card that has just appeared.
        animator.animateAppearance(holder, null, new RecyclerView.ItemAnimator.ItemHolderInfo());
        animator.runPendingAnimations();
        // Cancelled in the same frame, before the view's animator starts the fade.
        animator.endAnimation(holder);
        assertFalse(animator.isRunning());
        // Ending the cancelled fade leaves the card fully opaque rather than at the fade's
        // starting alpha.
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void sceneTintsItsClouds() {
        WeatherSceneView scene = new WeatherSceneView(RuntimeEnvironment.getApplication());
        // Of the five colours, the fourth is the one the clouds are expected to be tinted with.
        scene.setColors(0xFF0647A8, 0xFF1C2030, 0xFF182A4E, 0xFFD7E3F4, false);
        // Two filters compare equal only when both colour and mode match, so this checks the
        // SRC_ATOP mode as well as the colour.
        assertEquals(new PorterDuffColorFilter(0xFFD7E3F4, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) scene.findViewById(R.id.scene_weather_clouds)).getColorFilter());
    }

    @Test
    public void graphSeriesAddedPastTheEndAreEachTheirOwnAndSkippedPointsAreGaps() {
        CurveGraphView curves = new CurveGraphView(RuntimeEnvironment.getApplication());
        // Setting point 3 of curve 2 creates curves 0 to 2 together; curve 2's earlier points
        // become NaN gaps.
        curves.setPoint(2, 3, 5f);
        curves.setCurveColor(0, 0xFFFFFFFF);
        // Curve 1 is created only as filler: it keeps the default opaque black and holds no
        // values.
        assertEquals(0xFF000000, curves.curves.get(1).color);
        assertTrue(curves.curves.get(1).values.isEmpty());
        assertTrue(Float.isNaN(curves.curves.get(2).values.get(0)));

        RangeGraphView ranges = new RangeGraphView(RuntimeEnvironment.getApplication());
        // Range series 1 brings series 0 into being, and colouring series 3 brings series 2.
        ranges.setRange(1, 0, 1f, 2f);
        ranges.setSeriesColor(3, 0xFFFFFFFF);
        // Reference checks show that each series made to fill a gap is its own object, not one
        // shared instance.
        assertTrue(ranges.series.get(0) != ranges.series.get(1) && ranges.series.get(2) != ranges.series.get(3));
    }

    @Test
    public void barInsetsApplyToTheirOwnSide() {
        BarGraphView graph = new BarGraphView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(com.weather.app.core.R.attr.barInsetLeft, "10px").build());
        graph.setPoint(0, 100f);
        // Exact specs fix the graph at 100 × 40 px, and its single bar of 100 takes the whole
        // width.
        graph.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        final List<RectF> bars = new ArrayList<>();
        // The canvas only records the rectangle of each rounded bar, copying it in case the view
        // reuses one RectF for every bar.
        graph.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, android.graphics.Paint paint) {
                bars.add(new RectF(rect));
            }
        });
        // Half the 4 px spacing, then the left inset; the right edge ends the slot.
        assertEquals(12f, bars.get(0).left, 0.01f);
        // No right inset is set, so the right edge stays inside the 100 px width by the spacing
        // alone.
        assertEquals(98f, bars.get(0).right, 0.01f);
    }

    @Test
    public void pageDotsShowOneDotPerPage() {
        // A real activity is needed so the dots can find the pager in the same view tree once the
        // content is set.
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        // The pager borrows an existing id only so the dots' pager attribute can point at it.
        pager.setId(R.id.today_precip_graph);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are views here, so a page is its own object.
                return view == object;
            }
        });
        // The pager attribute names the pager by id; the dots resolve it after both views are in
        // the activity's tree.
        PageDotsView dots = new PageDotsView(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.weather.app.core.R.attr.pager, "@id/today_precip_graph").build());
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager);
        root.addView(dots);
        activity.setContentView(root);

        // Default 1 px dots, 4 px apart: 2 radii of margin either side plus two gaps.
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(4 + 2 * 4, dots.getMeasuredWidth());
    }
}
