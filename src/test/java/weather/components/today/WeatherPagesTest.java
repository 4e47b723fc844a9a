/*
 * Runs the whole weather screen against the stub API server and checks the Today list card by
 * card, the subscribe and back-to-top footers, the unit switch in the navigation drawer, and the
 * hourly page. Cards are fetched by adapter position through WeatherScreen's helpers, and expected
 * values are derived from the same WeatherState the adapter holds rather than fixed in the test.
 * Because the unit test changes the unit setting shared by the whole program, tearDown puts it
 * back to metric along with stopping the server.
 */
package weather.components.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weather.components.today.WeatherScreen.card;
import static weather.components.today.WeatherScreen.idle;
import static weather.components.today.WeatherScreen.text;
import static weather.components.today.WeatherScreen.waitFor;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import weather.components.forecast.DailyViewHolder;
import weather.components.forecast.ForecastAdapter;
import weather.components.forecast.NextDaysViewHolder;
import weather.components.ui.CurveGraphView;
import weather.forecast.SkyCoverage;
import weather.forecast.UnitSystem;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues.WeatherField;
import weather.stubserver.WeatherApiServer;
import weather.variants.billing.SubscriptionActivity;

/**
 * The Today and hourly pages of the real weather screen, fed by the replacement server, for a
 * free user in Halifax.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {
    /**
     * A server for each test, started and stopped by the Before and After methods.
     */
    private final WeatherApiServer server = new WeatherApiServer();

    @Before
    public void startServer() throws Exception {
        this.server.start();
    }

    @After
    public void stopServer() {
        this.server.stop();
        // The unit setting is shared by the whole program; resetting it keeps one test's switch
        // from leaking into the next.
        UnitSystem.setCurrent(UnitSystem.Metric);
    }

    /** The value of a current-details cell: its second text. */
    private static String value(View card, int cell) {
        // Assumes each cell is a ViewGroup whose child at index 1 is the TextView; any other
        // layout fails with a cast or null error.
        return ((TextView) ((ViewGroup) card.findViewById(cell)).getChildAt(1)).getText().toString();
    }

    @Test
    public void todayShowsSummaryHourlineDetailsAndSunCards() throws Exception {
        WeatherScreen screen = new WeatherScreen(44.87, -63.72);
        RecyclerView today = screen.list(TodayAdapter.class);
        WeatherState weather = ((TodayAdapter) today.getAdapter()).forecast;

        View summary = card(today, 0, TodaySummaryHolder.class).itemView;
        // An optional minus, digits and the Celsius sign (U+2103), as the units are metric by
        // default.
        assertTrue(text(summary, R.id.weather_today_temp).matches("-?\\d+\u2103"));
        assertNotNull(((ImageView) summary.findViewById(R.id.weather_today_icon_cloud)).getDrawable());
        assertTrue(((ViewGroup) summary.findViewById(R.id.weather_today_hilo_group)).getChildCount() > 0);
        int hudItems = ((ViewGroup) summary.findViewById(R.id.today_summary_hud_row)).getChildCount();
        // The HUD row holds between one and three items.
        assertTrue(hudItems > 0 && hudItems <= 3);
        assertTrue(((ViewGroup) summary.findViewById(R.id.weather_today_outfit_group)).getChildCount() > 0);
        assertFalse(text(summary, R.id.weather_today_description_line_1).isEmpty());
        // Both hourline rows in the summary show six columns.
        assertEquals(6, ((ViewGroup) summary.findViewById(R.id.hourline_table_row_labels)).getChildCount());
        assertEquals(6, ((ViewGroup) summary.findViewById(R.id.hourline_table_row_icons)).getChildCount());

        View hourline = card(today, 1, HourlineView.class).itemView;
        CurveGraphView temps = (CurveGraphView) hourline.findViewById(R.id.hourline_temp_graph);
        // The temperature values are on curve 1, with one value per column.
        assertEquals(6, temps.curves.get(1).values.size());
        assertEquals(6, ((ViewGroup) hourline.findViewById(R.id.hourline_table_row_pop)).getChildCount());

        View details = card(today, 3, HourCurrentView.class).itemView;
        // The expected label is built the same way from the state's own cloud cover, so the check
        // holds whatever the server sends.
        int cover = (Integer) weather.conditions.conditions.get(WeatherField.CloudCover);
        assertEquals(SkyCoverage.forCloudiness(cover).getLabel(details.getResources()), value(details, R.id.item_current_coverage));
        assertTrue(value(details, R.id.item_current_rh).endsWith("%"));
        assertTrue(details.findViewById(R.id.item_current_wind).isShown());
        assertTrue(details.findViewById(R.id.item_current_visibility).isShown());

        View sun = card(today, 4, TodaySunHolder.class).itemView;
        // The sun title has only two forms, depending on whether the sun is up.
        assertTrue(Arrays.asList("Daylight", "Night").contains(text(sun, R.id.weather_today_sun_title)));
        assertTrue(text(sun, R.id.weather_today_sun_remaining).matches(".+ until sun(rise|set)"));
    }

    @Test
    public void freeUserSubscribeCardOpensSubscriptionOnceAndBackToTopScrollsUp() throws Exception {
        WeatherScreen screen = new WeatherScreen(44.87, -63.72);
        RecyclerView today = screen.list(TodayAdapter.class);
        // Eight cards in all for this free user; positions 6 and 7 are the subscribe and
        // back-to-top footers.
        assertEquals(8, today.getAdapter().getItemCount());

        View button = card(today, 6, SubscribeCardHolder.class).itemView.findViewById(R.id.button_subscribe);
        button.performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        // No second tap for five seconds.
        assertFalse(button.isClickable());
        // Idling 5500 ms carries the clock past the five-second lock, which turns the button back
        // on.
        idle(5500);
        assertTrue(button.isClickable());

        card(today, 7, BackToTopCardHolder.class).itemView.findViewById(R.id.footer_link_top).performClick();
        // Scrolling may run over several frames, so the test polls until the first visible item is
        // position 0.
        waitFor(() -> ((LinearLayoutManager) today.getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void unitsFollowTheDrawerSwitch() throws Exception {
        WeatherScreen screen = new WeatherScreen(47.56, -52.71);
        RecyclerView today = screen.list(TodayAdapter.class);
        CompoundButton units = (CompoundButton) ((NavigationView) screen.activity.findViewById(R.id.home_drawer))
                .getMenu().findItem(R.id.nav_item_units).getActionView();
        // The switch is toggled the way a tap would, then the test waits for the summary to
        // rebind.
        units.toggle();
        // The card is fetched again on every poll because the rebind may give that position a new
        // view; U+2109 is the Fahrenheit sign.
        waitFor(() -> text(card(today, 0, TodaySummaryHolder.class).itemView, R.id.weather_today_temp).endsWith("\u2109"));
        units.toggle();
        waitFor(() -> text(card(today, 0, TodaySummaryHolder.class).itemView, R.id.weather_today_temp).endsWith("\u2103"));
    }

    @Test
    public void hourlyPageListsNextDaysThenPeriods() throws Exception {
        WeatherScreen screen = new WeatherScreen(44.87, -63.72);
        ((ViewPager) screen.activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle(500);
        RecyclerView hourly = screen.list(ForecastAdapter.class);
        WeatherState weather = ((TodayAdapter) screen.list(TodayAdapter.class).getAdapter()).forecast;
        // Besides the periods the list holds three items, the next-days card first.
        assertEquals(weather.cache.periods.size() + 3, hourly.getAdapter().getItemCount());

        View days = card(hourly, 0, NextDaysViewHolder.class).itemView;
        int columns = ((ViewGroup) days.findViewById(R.id.nextday_row_label)).getChildCount();
        // The next-days card shows between three and six columns, and each row has one cell per
        // column.
        assertTrue(columns >= 3 && columns <= 6);
        assertEquals(columns, ((ViewGroup) days.findViewById(R.id.nextday_row_high)).getChildCount());
        assertEquals(columns, ((ViewGroup) days.findViewById(R.id.nextday_row_nightpop)).getChildCount());

        View first = card(hourly, 1, DailyViewHolder.class).itemView;
        // The first period follows the next-days card at position 1, showing that period's title
        // and summary.
        assertEquals(weather.cache.periods.get(0).title, text(first, R.id.forecast_title));
        assertEquals(weather.cache.periods.get(0).summary, text(first, R.id.forecast_description));
    }
}
