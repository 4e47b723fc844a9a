/*
 * Drives the radar card and the full-screen radar player on the complete weather screen against a
 * local stub API server, started and stopped around each test. tiledWeather waits until the
 * adapter's state has its base map tile and has finished updating; the tests then read cards by
 * position, draw the map into a bitmap, and follow clicks to the subscription screen or the
 * player. The player test first buys a subscription through the billing client's static SKU and
 * purchase lists, so the expand button opens the player instead of the store. tearDown clears
 * those lists so one test's purchase cannot unlock another's.
 */
package weather.components.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weather.components.today.WeatherScreen.card;
import static weather.components.today.WeatherScreen.idle;
import static weather.components.today.WeatherScreen.text;
import static weather.components.today.WeatherScreen.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rainbreak.apps.weather.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weather.components.ForecastFragment;
import weather.components.RadarDialogFragment;
import weather.components.forecast3.RadarFrame;
import weather.forecast.WeatherState;
import weather.stubserver.WeatherApiServer;
import weather.variants.SubscriptionUtils;
import weather.variants.billing.SubscriptionActivity;

/**
 * The radar card and the radar player on the real weather screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarPageTest {
    /**
     * A new server for every test instance, bound to the test's lifetime by the Before and After
     * methods.
     */
    private final WeatherApiServer server = new WeatherApiServer();

    @Before
    public void startServer() throws Exception {
        this.server.start();
    }

    @After
    public void stopServer() {
        this.server.stop();
        // The billing client keeps its SKUs and purchases in static lists, which would otherwise
        // carry over into the next test.
        BillingClient.skuDetails.clear();
        BillingClient.purchases.clear();
    }

    private static WeatherState tiledWeather(WeatherScreen screen) throws Exception {
        TodayAdapter adapter = (TodayAdapter) screen.list(TodayAdapter.class).getAdapter();
        // Polls until the base radar tile has arrived and the update is finished, so frame lists
        // and the card reflect a settled state.
        waitFor(() -> adapter.forecast.primaryComponent != null && !adapter.forecast.isInProgress());
        return adapter.forecast;
    }

    /** The alpha of the icon's top-left pixel. */
    private static int icon(ImageView view) {
        // Returns the resource id the shown drawable was created from, read through Robolectric's
        // shadow, so the tests can compare it with drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radarCardShowsTheMapTilesAroundThePlace() throws Exception {
        WeatherScreen screen = new WeatherScreen(62.45, -114.37);
        tiledWeather(screen);
        // Position 2 is the radar card in the screen's sequence.
        View radar = card(screen.list(TodayAdapter.class), 2, RadarCardHolder.class).itemView;
        assertTrue(radar.findViewById(R.id.weather_radar_group).isShown());
        assertFalse(radar.findViewById(R.id.weather_radar_empty).isShown());

        View atlas = radar.findViewById(R.id.weather_radar_atlas);
        Bitmap drawn = Bitmap.createBitmap(atlas.getWidth(), atlas.getHeight(), Bitmap.Config.ARGB_8888);
        atlas.draw(new Canvas(drawn));
        // The top byte of an ARGB pixel is its alpha, so a non-zero value at the centre shows
        // something was drawn there.
        assertNotEquals(0, drawn.getPixel(atlas.getWidth() / 2, atlas.getHeight() / 2) >>> 24);

        // A free user's tap opens the subscription screen.
        radar.performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radarCardWithNoWeatherYetShowsProgress() {
        // With no weather bound, the card has nothing to draw.
        RadarCardHolder card = new RadarCardHolder(new FrameLayout(RuntimeEnvironment.getApplication()), null, true);
        card.bind(null, System.currentTimeMillis());
        assertTrue(card.itemView.findViewById(R.id.today_radar_progress).getVisibility() == View.VISIBLE);
        // Before there is weather the expand control takes no taps.
        assertFalse(card.itemView.findViewById(R.id.today_radar_expand).isClickable());
    }

    @Test
    public void anUpdateWherePrecipitationFallsFinishesWithItsRadarFrames() throws Exception {
        WeatherScreen screen = new WeatherScreen(47.56, -52.71);
        // Some radar frames must come through with the update for this location.
        assertFalse(tiledWeather(screen).rainComponents.isEmpty());
        View radar = card(screen.list(TodayAdapter.class), 2, RadarCardHolder.class).itemView;
        // The timestamp text needs the frames to be present, and it joins the minute offset and
        // the rest with a bullet (U+2022).
        assertTrue(text(radar, R.id.weather_radar_timestamp).contains(" min \u2022 "));
    }

    @Test
    public void playerOpensPlaysSeeksAndCloses() throws Exception {
        // Bought through the billing stand-in's purchase flow.
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"rainbreak.subscription.year\",\"price\":\"9.99\",\"price_currency_code\":\"CAD\"}"));
        BillingClient.purchases.add(new Purchase("{\"productId\":\"rainbreak.subscription.year\",\"purchaseToken\":\"token\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"autoRenewing\":true}", ""));
        SubscriptionActivity store = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Lets the store screen load its SKU details before the purchase is clicked.
        idle(500);
        store.clickPurchaseSubscription(null);
        idle(500);
        // The purchase has to have been recorded as active, or the expand button below would lead
        // to the store.
        assertFalse(SubscriptionUtils.isSubscriptionExpired(RuntimeEnvironment.getApplication()));

        WeatherScreen screen = new WeatherScreen(62.45, -114.37);
        WeatherState weather = tiledWeather(screen);
        // Three rain frames drawn from the map tile, whose pixels show (the kernels' stand-in leaves none).
        long now = System.currentTimeMillis();
        // Counts down from 2 so the frames go in oldest first: 20, 10 and 0 minutes before now
        // (600000 ms steps).
        for (int i = 2; i >= 0; i--) {
            RadarFrame tile = weather.primaryComponent;
            // Each frame reuses the base tile's bounds, image and mask, changing only its time.
            weather.rainComponents.add(new RadarFrame(tile.bounds, now - i * 600000L, tile.image, tile.mask));
        }
        RecyclerView today = screen.list(TodayAdapter.class);
        ((TodayAdapter) today.getAdapter()).setWeather(weather);
        idle(500);

        card(today, 2, RadarCardHolder.class).itemView.findViewById(R.id.today_radar_expand).performClick();
        idle(500);
        RadarDialogFragment player = (RadarDialogFragment) screen.fragment(ForecastFragment.class)
                .getChildFragmentManager().findFragmentByTag("FragmentRadar.TAG");
        assertTrue(player.getDialog().isShowing());
        View root = player.getView();
        SeekBar seek = (SeekBar) root.findViewById(R.id.weather_radar_full_seek);

        // The play/pause icon follows the player.
        ImageView playPause = (ImageView) root.findViewById(R.id.weather_radar_full_playpause);
        // The pause icon means the loop is playing when the player opens.
        assertEquals(R.drawable.ic_action_pause, icon(playPause));
        playPause.performClick();
        assertEquals(R.drawable.ic_action_play, icon(playPause));

        // Scrubbing shows the frame at that point of the loop.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 100, true);
        // At progress 100 the newest frame shows, 0 minutes from now.
        assertTrue(text(root, R.id.weather_radar_timestamp).startsWith("+0 min \u2022 "));
        assertEquals(100, seek.getProgress());
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 40, true);
        assertTrue(text(root, R.id.weather_radar_timestamp).startsWith("-10 min \u2022 "));
        // With three frames at 0, 50 and 100, a drag to 40 snaps to 50, the middle frame, 10
        // minutes back.
        assertEquals(50, seek.getProgress());

        // A tap on the radar plays again.
        root.findViewById(R.id.weather_radar_group).performClick();
        assertEquals(R.drawable.ic_action_pause, icon(playPause));

        root.findViewById(R.id.weather_radar_full_back).performClick();
        idle(500);
        // Back removes the player fragment, so its tag no longer finds anything.
        assertNull(screen.fragment(ForecastFragment.class).getChildFragmentManager().findFragmentByTag("FragmentRadar.TAG"));
    }
}
