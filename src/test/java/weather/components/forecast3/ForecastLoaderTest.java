/*
 * Robolectric tests of ForecastLoader against the replacement server, which is started and stopped
 * around each test, with fetch loading the forecast for one fixed point. They cover the parsed
 * forecast, radar motion with 64-bit RenderScript handles, the map tiles around the point, how
 * server and network failures map to WeatherState errors, and when needsRefresh asks for a reload.
 */
package weather.components.forecast3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.renderscript.RenderScript;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import elrivik.geo.GeoPoint;
import weather.forecast.Precipitation;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;
import weather.stubserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastLoaderTest
{
    private final WeatherApiServer server = new WeatherApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    // St. John's, whose weather system always brings a warning
    private final GeoPoint point = new GeoPoint(47.56, -52.71, 0);

    @Before public void startServer() throws IOException
    {
        server.start();
    }

    @After public void stopServer()
    {
        server.stop();
    }

    private WeatherState fetch()
    {
        // Every fetch here passes the same point with false and null for the last two arguments.
        return new ForecastLoader(context).fetchForecast(point, false, null);
    }

    @Test public void fetchesTheForecastForAPoint()
    {
        // Taken before the fetch, so the timeline range and the conditions start can be compared
        // against it.
        long now = System.currentTimeMillis();
        WeatherState state = fetch();

        assertFalse(state.status.isError());
        assertEquals("St. John's", state.cache.station);
        // The offset is in hours and is compared with zero tolerance.
        assertEquals(-3.5f, state.utcOffset, 0);
        // The timeline must cover the next twelve hours, 12 * 3600000 ms from now.
        assertTrue(WeatherState.containsRange(state.timeline, now, now + 12 * 3600000L));
        assertTrue(state.cache.periods.size() >= 3);
        assertEquals(1, state.cache.warnings.size());
        assertTrue(state.cache.warnings.get(0).text.endsWith("WARNING IN EFFECT"));
        // Allows one second of slack before the time taken above.
        assertTrue(state.conditions.start >= now - 1000);
        // Radar frame times, newest first
        assertEquals(6, state.timestamps.size());
        assertTrue(state.timestamps.get(0) > state.timestamps.get(1));
    }

    @Test public void radarMotionRunsWithSixtyFourBitHandles()
    {
        WeatherState state = fetch();
        // The old value is kept so the finally block can restore it; otherwise the static field
        // would carry over to later tests in the same process.
        int pointerSize = ReflectionHelpers.getStaticField(RenderScript.class, "sPointerSize");
        // A 64-bit device packs each object handle into 32 bytes
        ReflectionHelpers.setStaticField(RenderScript.class, "sPointerSize", 8);
        try
        {
            WeatherState radar = new ForecastLoader(context).loadRadar(state, RadarMode.MotionOnly, null);
            // More than one rain component and a non-empty entry list show that the motion pass
            // ran with the larger handles.
            assertTrue(radar.rainComponents.size() > 1);
            assertFalse(radar.entries.isEmpty());
        }
        finally
        {
            ReflectionHelpers.setStaticField(RenderScript.class, "sPointerSize", pointerSize);
        }
    }

    @Test public void loadsTheMapTilesAroundAPoint()
    {
        // Full mode is expected to load both tiles, while MotionOnly loads neither.
        ForecastLoader.Result tiles = ForecastLoader.load(context, RadarMode.Full, point, null);

        // Base map in the motion slot, labels in the input slot, sized for the longer screen side
        assertEquals(512, tiles.motion.image.getWidth());
        assertEquals(512, tiles.input.image.getHeight());
        // The point must lie strictly inside each tile's box: longitude between left and right,
        // and latitude between top and bottom, with top the smaller value.
        assertTrue(tiles.motion.bounds.left < point.longitude && point.longitude < tiles.motion.bounds.right);
        assertTrue(tiles.input.bounds.top < point.latitude && point.latitude < tiles.input.bounds.bottom);

        ForecastLoader.Result none = ForecastLoader.load(context, RadarMode.MotionOnly, point, null);
        assertNull(none.motion);
        assertNull(none.input);
    }

    @Test public void reportsServerFaultsAsTheAppShowsThem() throws IOException
    {
        server.forecastStatus = 503;
        assertEquals(WeatherState.errorMaintenance, fetch().status.error);

        server.forecastStatus = 200;
        server.version = 4;
        assertEquals(WeatherState.errorUpdateRequired, fetch().status.error);

        // Nothing listens on a port just closed
        try (ServerSocket socket = new ServerSocket(0))
        {
            // The socket has closed by this line, so nothing listens on the port and connecting is
            // refused. The property is never cleared, so the last fetch also goes to this host.
            System.setProperty("weather.api.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
        assertEquals(WeatherState.errorBadConnection, fetch().status.error);

        // With no active network, the loader is expected to report no connection rather than a bad
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(WeatherState.errorNoConnection, fetch().status.error);
    }

    @Test public void needsRefreshWhenPrecipitationIsNearOrFalling()
    {
        // A 0 chance with nothing falling needs no refresh; a 40 percent chance, or light snow
        // already falling, each need one.
        assertFalse(ForecastLoader.needsRefresh(stateWith(0, Precipitation.PrecipType.None)));
        assertTrue(ForecastLoader.needsRefresh(stateWith(40, Precipitation.PrecipType.None)));
        assertTrue(ForecastLoader.needsRefresh(stateWith(0, Precipitation.PrecipType.Snow)));
    }

    private static WeatherState stateWith(int pop, Precipitation.PrecipType falling)
    {
        WeatherState state = new WeatherState();
        // resetAt sets lastUpdate. The single timeline entry is placed around it, from one hour
        // before to two hours after.
        state.resetAt(System.currentTimeMillis());
        WeatherValues values = new WeatherValues();
        values.put(WeatherValues.WeatherField.Pop, pop);
        state.timeline.addEntry(values, state.lastUpdate - 3600000L, state.lastUpdate + 7200000L);
        // Only the type changes between calls; the intensity and the third value stay fixed.
        state.cache.currentPrecip = new Precipitation(falling, Precipitation.Intensity.Light, 100);
        return state;
    }
}
