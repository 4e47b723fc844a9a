/*
 * Runs the home activity against a stub geocoder and, in one test, a stub weather server, then
 * inspects the PlacesRepository, PlacesViewModel and MonitorManager that the activity holds. Each
 * test starts the device through Device.startHome and reads state after idling the main looper.
 * AsyncTasks run inline, so background geocoding finishes inside the call that starts it. Teardown
 * undoes the global state the tests change: the default time zone, the geocoder's address book and
 * its record of searched bounds, and any activity or forecast load still running.
 */
package weather.components.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.lifecycle.LifetimeModel;
import elrivik.geo.GeoPoint;
import weather.components.ActivityHome;
import weather.components.forecast3.ForecastLoader;
import weather.forecast.WeatherState;
import weather.stubdevice.Geocoding;
import weather.stubserver.WeatherApiServer;

/**
 * The place chain as ActivityHome wires it: device location, current place, saved places, search,
 * and the weather updates the place list drives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest
{
    /**
     * Captured when the test instance is built, so tearDown can restore the zone a test changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<ActivityHome> home;
    // The registered geocoder's book, without what a test adds to it.
    private final List<Address> book = new ArrayList<>(Geocoding.book);

    @Before public void setUp()
    {
        // boundsAsked is static and builds up across tests, so the index checks in the search test
        // rely on this clearing.
        Geocoding.boundsAsked.clear();
        // BackWork runs its AsyncTask inline; results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After public void tearDown()
    {
        TimeZone.setDefault(zone);
        // Stopping the activity stops the updater; its last load is waited for.
        if (home != null) home.pause().stop();
        // Waits for a forecast load started before the stop, so it cannot run into the next test.
        ForecastLoader.synchronize();
        // Keeps only the addresses from the snapshot, dropping any added with Geocoding.add.
        Geocoding.book.retainAll(book);
    }

    private static List<String> names(List<Place> places)
    {
        List<String> names = new ArrayList<>();
        for (Place place : places) names.add(place.getDisplayName());
        return names;
    }

    /**
     * Twenty cities are seeded; with the zone set to Vancouver, the city in that zone is the last
     * of them, at index 19.
     */
    @Test public void seedsTheCitiesOnceNearestZoneLastAndKeepsWhatTheUserSaved()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Vancouver"));
        ActivityController<ActivityHome> first = Device.startHome(Device.location(44.8705, -63.7210));
        PlacesRepository repository = LifetimeModel.get(first.get(), PlacesRepository.class);
        assertEquals(20, repository.places.size());
        assertEquals("Vancouver, BC", repository.places.get(19).getDisplayName());

        // The list is cleared under the repository's lock, the one the repository's own code uses
        // for the list.
        synchronized (PlacesRepository.lock) { repository.places.clear(); }
        repository.addPlace(new Place(new GeoPoint(46.09, -64.78, 0), "Moncton, NB\nCanada", "Moncton, NB", false));
        first.pause().stop().destroy();

        // A fresh repository loads the stored list instead of seeding again, so only the user's
        // place remains, still marked saved.
        PlacesRepository again = new PlacesRepository();
        again.init(RuntimeEnvironment.getApplication());
        assertEquals(List.of("Moncton, NB"), names(again.places));
        assertTrue(again.places.get(0).saved);
    }

    @Test public void saskatchewanCitiesSeedInTheZoneTheyKeepAllYear()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Regina"));
        PlacesRepository repository = new PlacesRepository();
        repository.init(RuntimeEnvironment.getApplication());
        // Regina's zone brings the Saskatchewan cities to the end of the list, indices 17 to 19,
        // followed by Winnipeg.
        assertEquals(List.of("Regina, SK", "Saskatoon, SK", "Winnipeg, MB"), names(repository.places.subList(17, 20)));
    }

    @Test public void currentPlaceIsASavedPlaceWithin200mElseTheReverseGeocodedAddress()
    {
        Geocoding.add("12 Main St, Moncton, NB E1C 1B9, Canada", 46.0881, -64.7781);
        home = Device.startHome(Device.location(44.8705, -63.7210));
        PlacesViewModel viewModel = LifetimeModel.get(home.get(), PlacesViewModel.class);
        // The start fix, near Halifax, lies within 200 m of a saved place, so the current place is
        // that saved entry and it heads the place list.
        assertEquals("Halifax, NS", viewModel.currentPlaceOut.getValue().getDisplayName());
        assertEquals("Halifax, NS", viewModel.placeListOut.getValue().get(0).getDisplayName());

        Device.moveTo(Device.location(46.0880, -64.7780));
        Place current = viewModel.currentPlaceOut.getValue();
        // No saved place lies within 200 m of the new fix, so the geocoded address is used: the
        // display name drops the house number, and the label puts the rest of the address on a
        // second line.
        assertEquals("Main St", current.getDisplayName());
        assertEquals("Main St\nMoncton, NB E1C 1B9, Canada", current.label);
        assertFalse(current.saved);
    }

    @Test public void aRecreatedActivityStillPassesTheDeviceLocationOn()
    {
        Geocoding.add("12 Main St, Moncton, NB E1C 1B9, Canada", 46.0881, -64.7781);
        home = Device.startHome(Device.location(44.8705, -63.7210));
        // The recreated activity does not wire the chain again.
        home.recreate();
        Device.moveTo(Device.location(46.0880, -64.7780));
        // The update reaches the repository of the recreated activity, which the lifetime models
        // carry across the recreation.
        assertEquals("Main St", LifetimeModel.get(home.get(), PlacesRepository.class).currentPlaceLive.getValue().getDisplayName());
    }

    @Test public void searchListsMatchingSavedPlacesFirstThenNewGeocoderResults()
    {
        Geocoding.add("Halton Hills, ON, Canada", 43.63, -79.95);
        home = Device.startHome(Device.location(49.2500, -123.1200));
        PlacesRepository repository = LifetimeModel.get(home.get(), PlacesRepository.class);
        final List<Place> results = new ArrayList<>();

        // Running the task with the repository on the inline executor puts the geocoder call
        // inside this statement, while the results arrive through the main looper.
        new PlacesRepository.SearchTask(repository, "hal", results::addAll).execute(repository);
        shadowOf(Looper.getMainLooper()).idle();

        // The saved Halifax matches "hal" and comes first; Halton Hills comes only from the
        // geocoder and is not saved.
        assertEquals(List.of("Halifax, NS", "Halton Hills, ON"), names(results));
        assertTrue(results.get(0).saved);
        // Nothing near Vancouver: the box around the location is asked first, then the fixed one.
        assertEquals(48.25, Geocoding.boundsAsked.get(0)[0], 1e-9);
        assertEquals(41, Geocoding.boundsAsked.get(1)[0], 0);
    }

    @Test public void thePlaceListDrivesWeatherUpdatesFromTheServer() throws Exception
    {
        // The stub server answers the weather requests the monitored places make, and it is
        // stopped only after the activity and its loads have stopped.
        WeatherApiServer server = new WeatherApiServer();
        server.start();
        try
        {
            home = Device.startHome(Device.location(44.8705, -63.7210));
            GeoPoint point = LifetimeModel.get(home.get(), PlacesViewModel.class).placeListOut.getValue().get(0).coordinates;
            // The weather screens watch the first place; its subscription is the one they share.
            MonitoredPlace place = LifetimeModel.get(home.get(), MonitorManager.class).subscribe(point).monitored;

            WeatherState forecast = null;
            // Polls for up to 400 × 50 ms, about 20 s, idling the looper each time so results
            // posted from the loader are delivered, until the forecast has a secondary component.
            for (int i = 0; i < 400 && (forecast == null || forecast.secondaryComponent == null); i++)
            {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                forecast = place.forecast.getValue();
            }
            WeatherState observation = place.observation.getValue();
            // The observation must have finished without error and be for the same point that was
            // subscribed.
            assertFalse(observation.isInProgress() || observation.status.isError());
            assertEquals(point, observation.location);
            // The base map and its labels reach the state the radar view reads.
            assertNotNull(forecast.primaryComponent);
            assertNotNull(forecast.secondaryComponent);
        }
        finally
        {
            // Tears down here so the activity stops before the server; clearing home keeps the
            // @After pass from stopping it a second time.
            tearDown();
            home = null;
            server.stop();
        }
    }
}
