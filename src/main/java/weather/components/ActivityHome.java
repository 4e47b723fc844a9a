/*
 * Hosts the weather home screen. On first creation it wires location fixes, the places repository,
 * the places view model, search state, weather updates and connectivity into one LiveData chain.
 * The pinned place comes from the launching intent, from saved state or from nothing, and is
 * always stored as a serialized Place string under one key. On each start a subscription check
 * runs through the billing classes and ends in onToggled, which decides whether the home fragment
 * is replaced.
 */
package weather.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import app.analytics.Analytics;
import app.lifecycle.LifetimeActivity;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.lifecycle.LifetimeState;
import app.lifecycle.LiveDataBinder;
import app.location.LocationTracker;

import com.google.android.gms.location.LocationRequest;
import com.rainbreak.apps.weather.base.R;

import java.security.InvalidParameterException;

import elrivik.geo.GeoPoint;
import weather.components.onboarding.OnboardingManager;
import weather.components.places.ConnectivityObserver;
import weather.components.places.LastLocationSource;
import weather.components.places.LocationObserver;
import weather.components.places.NetworkStateMonitor;
import weather.components.places.Place;
import weather.components.places.PlaceListObserver;
import weather.components.places.PlaceSearchState;
import weather.components.places.PlacesRepository;
import weather.components.places.PlacesViewModel;
import weather.components.places.RefreshFlag;
import weather.components.places.WeatherUpdater;
import weather.components.preferences.WeatherPreferences;
import weather.service.NotificationChannels;
import weather.variants.SubscriptionCheckListener;
import weather.variants.billing.BillingConnection;
import weather.variants.billing.BillingManager;
import weather.variants.billing.PurchaseQueryListener;
import weather.variants.billing.TokenQueryCallback;

public class ActivityHome extends LifetimeActivity implements DrawerHost {
    /**
     * The same key is used for the intent extra and for the saved-instance bundle, so
     * openPlaceFromExtras reads either source the same way.
     */
    private static String EXTRA_PLACE_KEY = "Activity.Home.Key.Extra.Place";

    private DrawerLayout drawer = null;
    private InitialProgressMonitor splashController;
    /**
     * Last value passed to onToggled; a change in it forces the home fragment to be replaced even
     * when one already exists.
     */
    private boolean weatherShown = false;

    /**
     * A null or invalid point gives a null place, which createIntentForPlace stores as an empty
     * string, so the screen opens with nothing pinned.
     */
    public static Intent createIntentForQuery(Context context, GeoPoint geoPoint, String str) {
        return createIntentForPlace(context, (geoPoint == null || !geoPoint.isValid()) ? null : new Place(geoPoint, str, str, false));
    }

    public static Intent createIntentForPlace(Context context, Place place) {
        Intent intent = new Intent(context, ActivityHome.class);
        intent.putExtra(
                EXTRA_PLACE_KEY,
                place != null ? Place.serialize(place) : ""
        );
        return intent;
    }

    /**
     * A missing key defaults to an empty string, so an intent or bundle without a place pins null
     * instead of keeping any earlier pin.
     */
    private void openPlaceFromExtras(Bundle bundle) {
        Place place = null;
        String str = bundle.getString(EXTRA_PLACE_KEY, "");
        if (!TextUtils.isEmpty(str)) {
            place = Place.parse(str);
        }
        PlacesViewModel model = LifetimeModel.get(this, PlacesViewModel.class);
        model.setPinnedPlace(place);
    }

    @Override
    public final void setDrawer(DrawerLayout drawerLayout) {
        this.drawer = drawerLayout;
    }

    @Override
    public final DrawerLayout getDrawer() {
        return this.drawer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Onboarding gets the first chance at the result, and only results it does not claim reach
        // the default handling; permission results below follow the same rule.
        if (!OnboardingManager.dispatchResolution(this, requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With the start-edge drawer open, Back closes it instead of leaving; with no drawer
        // registered through setDrawer, Back behaves normally.
        if (this.drawer == null || !this.drawer.isDrawerOpen(GravityCompat.START)) {
            super.onBackPressed();
        } else {
            this.drawer.closeDrawers();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityTheme.apply(this);
        WeatherPreferences.load(this);
        NotificationChannels.createChannels(this);
        LifetimeOwner lifetimeOwner = this;

        // The wiring runs only while pending is false, so a later onCreate that gets the same
        // RefreshFlag skips it and does not attach a second set of forever-observers.
        RefreshFlag refreshFlag = LifetimeModel.get(lifetimeOwner, RefreshFlag.class);
        if (!refreshFlag.pending) {
            refreshFlag.pending = true;
            LocationTracker locationTracker = LifetimeModel.get(lifetimeOwner, LocationTracker.class);
            // Intervals are in milliseconds: updates come at most every 3 minutes, normally every
            // 10, and only after a move of at least 50 metres.
            LocationRequest request = new LocationRequest().setFastestInterval(180000L).setInterval(600000L);
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationTracker.request = request.setSmallestDisplacement(50.0f);
            // If the tracker already has a client and is listening, its updates are removed and
            // requested again so the new request replaces the old one.
            if (!(locationTracker.client == null || !locationTracker.listening)) {
                locationTracker.removeUpdates();
                locationTracker.requestUpdates();
            }

            LastLocationSource lastLocationSource = LifetimeModel.get(lifetimeOwner, LastLocationSource.class);
            // Filtered fixes from the tracker feed lastLocation, and the observer on lastLocation
            // hands them to the places repository.
            LiveDataBinder.bind(lifetimeOwner, locationTracker.locationFilter).subscribe(lastLocationSource.lastLocation);

            PlacesRepository placesRepository = LifetimeModel.get(lifetimeOwner, PlacesRepository.class);
            lastLocationSource.lastLocation.observeForever(lifetimeOwner, new LocationObserver(placesRepository));

            PlacesViewModel placesViewModel = LifetimeModel.get(lifetimeOwner, PlacesViewModel.class);
            // The repository's list and current place feed the view model's sources; its outputs
            // then feed the search state the drawer fragment observes, and each new list also goes
            // to the weather updater.
            LiveDataBinder.bind(lifetimeOwner, placesRepository.placesLive).subscribe(placesViewModel.placeListSource);
            LiveDataBinder.bind(lifetimeOwner, placesRepository.currentPlaceLive).subscribe(placesViewModel.currentPlaceSource);

            PlaceSearchState placeSearchState = LifetimeModel.get(lifetimeOwner, PlaceSearchState.class);
            LiveDataBinder.bind(lifetimeOwner, placesViewModel.placeListOut).subscribe(placeSearchState.placeListResults);
            LiveDataBinder.bind(lifetimeOwner, placesViewModel.currentPlaceOut).subscribe(placeSearchState.placeResults);

            WeatherUpdater weatherUpdater = LifetimeModel.get(lifetimeOwner, WeatherUpdater.class);
            placesViewModel.placeListOut.observeForever(lifetimeOwner, new PlaceListObserver(weatherUpdater));

            NetworkStateMonitor networkStateMonitor = LifetimeModel.get(lifetimeOwner, NetworkStateMonitor.class);
            networkStateMonitor.connected.observeForever(lifetimeOwner, new ConnectivityObserver(locationTracker, placesRepository));
        }

        setContentView(R.layout.activity_home_2);
        getWindow().getDecorView().setSystemUiVisibility(1792);
        // The splash monitor's receiver is registered in onStart and removed in onStop.
        this.splashController = new InitialProgressMonitor(findViewById(R.id.main_content), findViewById(R.id.main_splash));

        // A fresh launch with extras reads the intent, a recreation reads the saved bundle, and
        // any other case passes an empty bundle, which pins null.
        if (bundle == null && getIntent() != null && getIntent().getExtras() != null) {
            openPlaceFromExtras(getIntent().getExtras());
        } else if (bundle != null) {
            openPlaceFromExtras(bundle);
        } else {
            openPlaceFromExtras(new Bundle());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent that carries the place key changes the pin; an intent without the key
        // leaves the current pin alone.
        if (intent != null && intent.getExtras() != null && intent.hasExtra(EXTRA_PLACE_KEY)) {
            openPlaceFromExtras(intent.getExtras());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!OnboardingManager.dispatchPermissionResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The current place is saved under the extra key for onCreate to restore; with no current
        // place the key is left out, and restoring then pins null.
        Place place = LifetimeModel.get(this, PlacesViewModel.class).currentPlaceOut.getValue();
        if (place != null) {
            bundle.putString(EXTRA_PLACE_KEY, Place.serialize(place));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        InitialProgressMonitor splashController = this.splashController;
        IntentFilter filter = new IntentFilter();
        filter.addAction("InitialProgressMonitor.Action.Ready");
        LocalBroadcastManager.getInstance(splashController.contentView.getContext()).registerReceiver(splashController.readyReceiver, filter);
        ToggleListener listener = new ToggleListener() {
            @Override
            public final void onToggled(boolean z) {
                // Callbacks that arrive before the activity has started are dropped, and
                // weatherShown stays as it was.
                if (ActivityHome.this.lifetime != null && ActivityHome.this.lifetime.isAtLeast(LifetimeState.STARTED)) {
                    // Example: with no fragment, z false replaces once, a second false does
                    // nothing, and a later true replaces again.
                    if (ActivityHome.this.getSupportFragmentManager().findFragmentByTag("Fragment.Tag.HomeWeather") == null || ActivityHome.this.weatherShown != z) {
                        ActivityHome.this.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new HomeFragment(), "Fragment.Tag.HomeWeather").commit();
                    }
                    ActivityHome.this.weatherShown = z;
                }
            }
        };

        BillingManager billingManager = new BillingManager(this);
        SubscriptionCheckListener listener2 = new SubscriptionCheckListener(this, billingManager, listener);
        String skuType = "subs";
        if ("subs".equals(skuType)) {
            BillingConnection billingConnection = billingManager.billing;
            // The toggle listener is nested inside SubscriptionCheckListener,
            // PurchaseQueryListener and TokenQueryCallback, so onToggled is reached through this
            // chain rather than called here.
            billingConnection.executeWhenReady(new TokenQueryCallback(billingConnection, new PurchaseQueryListener(billingManager, skuType, listener2), skuType));
            return;
        }
        throw new InvalidParameterException("Sku type '" + skuType + "' not supported");
    }

    @Override
    protected void onStop() {
        InitialProgressMonitor splashController = this.splashController;
        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(splashController.contentView.getContext());

        BroadcastReceiver broadcastReceiver = splashController.readyReceiver;
        // This matches the registration in onStart and runs before super.onStop; Analytics are
        // flushed only after the stop has been passed up.
        broadcastMgr.unregisterReceiver(broadcastReceiver);
        super.onStop();
        Analytics.flush();
    }
}
