/*
 * Opens the add-places dialog over a home activity started near Halifax and works it through its
 * own views: it types into the search box, reads rows from the list adapter and clicks them.
 * AsyncTasks run inline, and each step idles the main looper so searches, list rebuilds and
 * dismissals finish before the asserts. The tests cover search results, the empty message, a late
 * search result after the box is cleared, the current-location row, deleting a saved place and
 * dismissing the onboarding row. The repository and view model are read through LifetimeModel, the
 * same instances the dialog updates.
 */
package weather.components.places2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.lifecycle.LifetimeModel;
import elrivik.geo.GeoPoint;
import weather.components.ActivityHome;
import weather.components.forecast3.ForecastLoader;
import weather.components.places.Place;
import weather.components.places.Device;
import weather.components.places.PlacesRepository;
import weather.components.places.PlacesViewModel;

@RunWith(RobolectricTestRunner.class)
public class AddPlacesDialogTest
{
    private ActivityController<ActivityHome> controller;
    private ActivityHome host;
    private AddPlacesFragment dialog;

    @Before public void openDialog()
    {
        // Set before startHome so background work during the activity's start also runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Device.startHome(Device.location(44.8705, -63.7210));
        host = controller.get();
        AddPlacesFragment.show(host.getSupportFragmentManager());
        idle();
        dialog = (AddPlacesFragment) host.getSupportFragmentManager().findFragmentByTag("FragmentAddPlaces.Tag");
    }

    @After public void stopHome()
    {
        controller.pause().stop();
        // Lets a forecast load started by the home activity finish before the next test.
        ForecastLoader.synchronize();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text)
    {
        ((EditText) dialog.getView().findViewById(R.id.fragment_add_text)).setText(text);
        // Advances the looper clock by one second, so a search posted with a delay after the text
        // change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private ListView list()
    {
        return (ListView) dialog.getView().findViewById(R.id.fragment_add_list);
    }

    /** The row view at position, bound by the list's adapter. */
    private View row(int position)
    {
        // Passing no convertView makes the adapter bind a new row, which is enough to read its
        // text.
        return list().getAdapter().getView(position, null, list());
    }

    private void click(int position)
    {
        // Position doubles as the item id; the tests here depend only on the position.
        list().performItemClick(row(position), position, position);
        idle();
    }

    private Place current()
    {
        return LifetimeModel.get(host, PlacesViewModel.class).currentPlaceOut.getValue();
    }

    @Test public void typingSearchesAndChoosingAResultSavesAndSelectsIt()
    {
        type("monc");
        // Row 0 of a search list is a heading that holds the query; results start at row 1.
        assertEquals("Locations matching \"monc\"", ((TextView) row(0)).getText().toString());
        assertEquals("Moncton, NB", ((TextView) row(1).findViewById(R.id.nav_item_text)).getText().toString());

        click(1);
        // Choosing a result dismisses the dialog, makes the place current and appends it to the
        // end of the saved places.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FragmentAddPlaces.Tag"));
        assertEquals("Moncton, NB", current().getDisplayName());
        PlacesRepository repository = LifetimeModel.get(host, PlacesRepository.class);
        assertEquals("Moncton, NB", repository.places.get(repository.places.size() - 1).getDisplayName());
    }

    @Test public void aSearchWithNoMatchesSaysSo()
    {
        type("zzz");
        assertEquals(0, list().getAdapter().getCount());
        TextView empty = (TextView) dialog.getView().findViewById(R.id.fragment_add_empty);
        assertEquals("No matches for \"zzz\"", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test public void aSearchThatEndsAfterTheBoxIsClearedLeavesTheDefaultList()
    {
        List<Runnable> searches = new ArrayList<>();
        // Searches are only queued here, so both typed texts are handled before any result comes
        // back.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        type("monc");
        type("");
        // The result for "monc" arrives after the box was cleared, and the list must still be the
        // default one rather than that result.
        searches.forEach(Runnable::run);
        idle();
        assertEquals("Near Halifax, NS", ((TextView) row(0).findViewById(R.id.nav_item_text)).getText().toString());
    }

    @Test public void theDefaultListOffersTheCurrentLocationWhichUnpinsAnyChosenPlace()
    {
        LifetimeModel.get(host, PlacesViewModel.class).setPinnedPlace(new Place(new GeoPoint(46.09, -64.78, 0), "Moncton, NB\nCanada", "Moncton, NB", false));
        assertEquals("Moncton, NB", current().getDisplayName());
        // The current-location row names the device's place even while another place is pinned.
        assertEquals("Near Halifax, NS", ((TextView) row(0).findViewById(R.id.nav_item_text)).getText().toString());

        click(0);
        assertEquals("Halifax, NS", current().getDisplayName());
        // Clicking that row unpins the chosen place, so the current place follows the device
        // again.
        assertTrue(current().matches(LifetimeModel.get(host, PlacesRepository.class).currentPlaceLive.getValue()));
    }

    @Test public void removingAPreviousPlaceDropsItFromTheSavedPlaces()
    {
        PlacesRepository repository = LifetimeModel.get(host, PlacesRepository.class);
        // Rows: current location, onboarding, heading, then the saved places by name.
        assertEquals("Calgary, AB", ((TextView) row(3).findViewById(R.id.nav_item_text)).getText().toString());

        row(3).findViewById(R.id.nav_item_delete).performClick();
        assertEquals(19, repository.places.size());
        for (Place place : repository.places) assertFalse(place.getDisplayName().equals("Calgary, AB"));
        // The 3 fixed rows plus the 19 places left give 22.
        assertEquals(3 + 19, list().getAdapter().getCount());
    }

    @Test public void theOnboardingRowIsDismissedForGood()
    {
        // Item 1 of the default list is the onboarding row, identified by its layout.
        assertEquals(R.layout.nav_item_onboarding_places, ((Item) list().getAdapter().getItem(1)).layoutRes);
        click(1);
        // Dismissal is stored in the default shared preferences, so it lasts beyond this dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("Places.Search.Onboarding.Dismissed", false));

        // Searching and clearing the box builds the default list again, without the row.
        type("zzz");
        type("");
        // Once the default list is rebuilt, the heading moves up to row 1 because the onboarding
        // row is gone.
        assertEquals("Previous locations", ((TextView) row(1)).getText().toString());
    }
}
