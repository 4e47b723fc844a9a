/*
 * Base activity for configuring a new home-screen widget: it shows a preference fragment listing
 * device location and up to three places, and writes the chosen place into the widget's storage
 * when create is pressed. The place list comes from the places repository observer and the
 * location permission from PermissionActivity. The task posted to dataMerger in onResume reads
 * both, sets locationState and, unless the subscription lock applies, installs a fresh preference
 * fragment. The result starts as canceled, so leaving without creating keeps the host from adding
 * the widget, and only a successful create sets RESULT_OK.
 */
package weather.widgets.providers;

import app.lifecycle.LifetimeModel;
import app.util.CompletionGate;
import app.util.LatestValue;
import app.util.RunnableQueue;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import elrivik.geo.GeoPoint;
import weather.components.places.Place;
import weather.components.places.PlacesRepository;
import weather.service.WeatherScheduler;
import weather.variants.SubscriptionUtils;
import weather.widgets.WidgetRegistry;

abstract public class WidgetConfigActivity<T extends AppWidgetProvider> extends PermissionActivity
{
    public enum LockState
    {
        Locked,
        Unlocked,
    }

    public enum LocationState
    {
        Enabled,
        Disabled,
    }

    /**
     * When this is true and the subscription has expired, onResume leaves the preference fragment
     * out.
     */
    protected boolean lockEnabled = false;

    abstract protected WidgetPreferenceFragment getPreferenceFragment();

    /*loaded locations and the permission to access them are sent to this activity, often in separate calls -
    please take care o making sure that they are always in sync to avoid race conditions*/
    private RunnableQueue dataMerger;
    /**
     * The places observer fills this, and the onResume task reads it again to rebuild locations.
     */
    private LatestValue<List<Place>> locationsLiveData;
    /**
     * onPermissionStates sets this to true only when fine location was reported as granted.
     */
    private LatestValue<Boolean> permissionLiveData;

    private final int maxLocations = 3;

    /**
     * These are the places shown in the selector: the repository order reversed and cut to at most
     * maxLocations entries, read by WidgetPreferenceFragment when it populates.
     */
    final List<Place> locations = new ArrayList<>();

    private boolean resumed = false;
    /**
     * WidgetPreferenceFragment.populateLocations reads this to choose between a selectable
     * device-location entry and a link to the app settings.
     */
    LocationState locationState = LocationState.Disabled;
    /**
     * A null value disables the create button, as selectLocation shows.
     */
    private Place selectedLocation = null;

    abstract protected Class<T> getProviderClass();

    static void openAppSettings(Context context)
    {
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
        context.startActivity(intent);
    }

    private int getWidgetId()
    {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // This falls back to INVALID_APPWIDGET_ID when the intent has no extras or no widget id,
        // which makes onCreateWidgetClick skip saving.
        return extras != null ? extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    final protected void onPermissionStates(final Map<String, PermissionState> permissionStates)
    {
        // A missing entry reads as not granted, so the empty map sent when nothing was requested
        // yields false.
        final boolean locationPermissionGiven = permissionStates.get(Manifest.permission.ACCESS_FINE_LOCATION) == PermissionState.Granted;
        permissionLiveData.setValue(locationPermissionGiven);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_activity);
        // This runs after setContentView, so the create button exists and starts disabled.
        selectLocation(null);

        locationsLiveData = new LatestValue<>();
        permissionLiveData = new LatestValue<>();
        dataMerger = new CompletionGate(locationsLiveData, permissionLiveData);

        final PlacesRepository placesRepository = LifetimeModel.get(this, PlacesRepository.class);
        placesRepository.placesLive.observe(this, value ->
        {
            locationsLiveData.setValue(new ArrayList<>(value));
            final List<Place> dataPoints = locationsLiveData.value;
            final List<Place> displayLocations;
            if (dataPoints == null)
            {
                displayLocations = new ArrayList<>();
            }
            else
            {
                final List<Place> reversed = new ArrayList<>(dataPoints);
                Collections.reverse(reversed);
                // Example: places A,B,C,D,E become E,D,C,B,A and then E,D,C with maxLocations of
                // 3, while fewer than three places are all kept.
                displayLocations = reversed.subList(0, Math.min(maxLocations, reversed.size()));
            }
            locations.clear();
            locations.addAll(displayLocations);

            // Find an active instance of the content pane and get it to refresh itself.
            Fragment pref = getSupportFragmentManager().findFragmentById(R.id.widget_preference_container);
            // The fragment may not be installed yet, for instance before the onResume task has run
            // or while the screen is locked.
            if (pref != null && pref instanceof WidgetPreferenceFragment)
            {
                ((WidgetPreferenceFragment) pref).populateLocations();
            }
        });

        final String[] requirements = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // The permission is added in onCreate, before onStart, so PermissionActivity includes it
        // in its request.
        requestedPermissions.addAll(Arrays.asList(requirements));

        final int appWidgetId = getWidgetId();
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is set to canceled first, so backing out or finishing early tells the host
        // not to add the widget.
        setResult(RESULT_CANCELED, resultValue);
    }

    protected final void selectLocation(final Place location)
    {
        selectedLocation = location;

        View createButton = findViewById(R.id.widget_create);
        if (createButton != null)
        {
            createButton.setEnabled(selectedLocation != null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;

        dataMerger.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The task can run after the activity has paused, and then it changes nothing.
                if (resumed)
                {
                    final List<Place> dataPoints = locationsLiveData.value;
                    final List<Place> displayLocations;
                    if (dataPoints == null)
                    {
                        displayLocations = new ArrayList<>();
                    }
                    else
                    {
                        final List<Place> reversed = new ArrayList<>(dataPoints);
                        Collections.reverse(reversed);
                        displayLocations = reversed.subList(0, Math.min(maxLocations, reversed.size()));
                    }
                    locations.clear();
                    locations.addAll(displayLocations);

                    final LockState lockState;
                    if (lockEnabled && SubscriptionUtils.isSubscriptionExpired(WidgetConfigActivity.this))
                    {
                        lockState = LockState.Locked;
                    }
                    else
                    {
                        lockState = LockState.Unlocked;
                    }

                    // locationState is set before the fragment is replaced because the new
                    // fragment reads it when it builds its location list.
                    locationState = permissionLiveData.value ? LocationState.Enabled : LocationState.Disabled;

                    if (lockState == LockState.Unlocked)
                    {
                        // A new fragment instance on every resume rebuilds the list with the
                        // current locations and permission state.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.widget_preference_container, getPreferenceFragment())
                                .commit();
                    }
                }
            }
        });

        // This restores the create button's enabled state from the current selection.
        selectLocation(selectedLocation);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    public final void onCreateWidgetClick(final View view)
    {
        // Only a selected place with its saved flag set gives a fixed address; otherwise the
        // coordinates are null, the address is empty, and the widget is stored with fixedAddress
        // false.
        final boolean followLocation = selectedLocation != null && selectedLocation.saved;
        final GeoPoint coordinates = followLocation ? selectedLocation.coordinates : null;
        final String addressName = followLocation ? selectedLocation.getDisplayName() : "";

        final int appWidgetId = getWidgetId();

        final WidgetHandler widgetHandler = WidgetRegistry.getHandler(getProviderClass());
        // Without a handler or a valid id nothing is stored, and the canceled result set in
        // onCreate stands.
        if (widgetHandler != null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            final boolean fixedAddress = coordinates != null;

            final SharedPreferences storage = widgetHandler.getPreferences(this, appWidgetId);
            WidgetHandler.saveConfig(storage, WidgetHandler.createConfig(fixedAddress, coordinates, addressName));
            // This asks for fresh weather now that the widget has a config.
            WeatherScheduler.requestLocationUpdate(getApplicationContext());

            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        }

        finish();
    }

    public final void onCancelWidgetClick(final View view)
    {
        finish();
    }

    public final void onSubscribe(final View view)
    {
        SubscriptionUtils.launchSubscription(this);
    }
}
