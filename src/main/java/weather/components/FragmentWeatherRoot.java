/*
 * Shows the root weather screen and keeps its views in step with each WeatherState. onCreate
 * builds the page adapter before onCreateView hands it to the pager and shows progress;
 * bindWeather then picks the progress, error or ready view, redraws the scene, and updates the
 * timestamp and alerts panel. Lifecycle callbacks work in pairs: onStart and onStop set and clear
 * the toolbar click, onResume and onPause refresh and stop the alert flipper, and onDestroyView
 * and onDestroy detach the pager and drop the adapter. The page listener reads the adapter's
 * instantiatedPages to reset the scroll of pages other than the current one.
 */
package weather.components;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import elrivik.util.Formatter;

import weather.components.today.WeatherSceneView;
import weather.components.today.WeatherIcons;
import weather.components.ui.StateViews;
import weather.components.onboarding.OnboardingManager;
import weather.components.places.PlacesViewModel;
import weather.components.places2.AddPlacesFragment;
import weather.forecast.FetchResult;
import weather.forecast.ForecastEntry;
import weather.forecast.Precipitation;
import weather.forecast.SkyCoverage;
import weather.forecast.WeatherCalculator;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues.WeatherField;

/**
 * Root screen with a two-page pager (forecast, hourly) over a weather scene, plus progress, error,
 * timestamp and alert views.
 */
public class FragmentWeatherRoot extends BaseWeatherFragment {

    /**
     * Set in onCreateView; bindWeather sets its colours, cloud and precipitation images, and
     * visibility.
     */
    private WeatherSceneView sceneView;
    private ViewPager pager;
    private View weatherContainer;
    private View progressView;
    private ViewGroup errorContainer;
    /**
     * Built in onCreate and set to null in onDestroy; onCreateView and the page listener both read
     * it, so they must run within that span.
     */
    private RootPagerAdapter pagerAdapter;
    /**
     * Wraps the alerts container of the current view; bindWeather feeds it states, and onResume
     * and onPause control its flipper.
     */
    private WeatherAlertsPanel alerts;
    private final int initialPage;

    /**
     * A public no-argument constructor lets the fragment manager recreate the fragment after a
     * restart.
     */
    public FragmentWeatherRoot() {
        initialPage = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_weather_root_2, container, false);
        sceneView = (WeatherSceneView) root.findViewById(R.id.view_content_background);
        // The scene stays hidden until a non-error bind has current conditions.
        sceneView.setVisibility(View.GONE);
        pager = (ViewPager) root.findViewById(R.id.view_pager);
        // pagerAdapter is null until onCreate() has run, so that must come first.
        pager.setAdapter(pagerAdapter);
        // Removed again in onDestroyView, so each view carries exactly one listener.
        pager.addOnPageChangeListener(pageChangeListener);
        weatherContainer = root.findViewById(R.id.view_weather_container);
        progressView = root.findViewById(R.id.view_progress);
        errorContainer = (ViewGroup) root.findViewById(R.id.view_error_container);
        // The screen starts in the progress state until the first bind.
        StateViews.showState(
                weatherContainer,
                errorContainer,
                progressView,
                StateViews.ViewState.InProgress);
        // A new panel is made for each view, so the resume and pause calls act on the current
        // view's flipper.
        alerts = new WeatherAlertsPanel(root.findViewById(R.id.weather_alerts_container));
        return root;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Created here because onCreateView() hands this field to the pager.
        pagerAdapter = new RootPagerAdapter(getChildFragmentManager());
        // Enable the options menu for this fragment
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_weather_today, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // wrap returns a tintable wrapper so setTint works on older API levels; the tinted
        // drawable then replaces the item's icon.
        Drawable icon = DrawableCompat.wrap(searchItem.getIcon());
        DrawableCompat.setTint(icon, Color.WHITE);
        searchItem.setIcon(icon);
    }

    @Override
    protected final void setTitle(CharSequence title) {
        // A null title shows the app name and clears the second text; any other title clears the
        // first text and goes in the second.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (title == null) {
            actionBar.setTitle(getContext().getResources().getString(R.string.app_name));
            actionBar.setSubtitle(null);
        } else {
            // The title slot is emptied so only the subtitle shows the place.
            actionBar.setTitle((CharSequence) null);
            // An empty title falls back to the "nearby" string.
            String t = TextUtils.isEmpty(title) ? getString(R.string.title_nearby) : title.toString();
            // Long names keep only the text before the first comma, e.g. a 30-character "Name,
            // Region" becomes "Name". Without a comma the whole string is kept.
            if (t.length() > 24) {
                // A limit of 2 stops at the first comma; a long title that starts with a comma
                // becomes empty.
                String[] parts = t.split(",", 2);
                t = parts[0];
            }
            actionBar.setSubtitle(t);
        }
    }

    /**
     * Works in three passes over the same state: view state and error content, then the scene,
     * then the timestamp and alerts. Each pass checks status.isError() separately, so an
     * in-progress state still reaches the scene and timestamp passes with whatever conditions and
     * start time it carries.
     */
    @Override
    protected final void bindWeather(final WeatherState now, boolean locationChanged) {

        // A new location returns to the first page and resets the scroll of every page, since null
        // excludes none.
        if (locationChanged) {
            pager.setCurrentItem(0);
            StateViews.resetScrollExcept(pager, null);
        }
        if (now.status.isError()) {
            // Each branch inflates into the container, so removing the old children first keeps
            // one error layout at a time.
            errorContainer.removeAllViews();
            // Errors are told apart by identity against the WeatherState constants.
            if (now.status.error == WeatherState.errorNoLocations) {
                // This layout gets no message text and no retry wiring.
                LayoutInflater.from(getContext())
                        .inflate(R.layout.view_error_location, errorContainer);
            } else if (now.status.error == WeatherState.errorUpdateRequired) {
                LayoutInflater.from(getContext())
                        .inflate(R.layout.view_error_update, errorContainer);
                ((TextView) errorContainer.findViewById(R.id.view_error_message))
                        .setText(now.status.error.getMessage(getContext()));
                // In this branch the retry button opens the store instead of fetching again.
                View retry = errorContainer.findViewById(R.id.view_error_retry);
                retry.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        Intent openApp = new Intent(Intent.ACTION_VIEW);
                        // Opens this package's own store listing.
                        openApp.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                        Fragment fragment = FragmentWeatherRoot.this;
                        // A click that lands after detach throws here instead of starting the
                        // intent.
                        if (fragment.getHost() == null) {
                            throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                        }
                        fragment.startActivity(openApp);
                    }
                });
            } else {
                LayoutInflater.from(getContext())
                        .inflate(R.layout.view_error, errorContainer);
                ((TextView) errorContainer.findViewById(R.id.view_error_message))
                        .setText(now.status.error.getMessage(getContext()));
                View retry = errorContainer.findViewById(R.id.view_error_retry);
                // The generic error layout may lack a retry view, so the button is set up only
                // when it is found.
                if (retry != null) {
                    // Retry is hidden only for ErrorNoRetry.
                    retry.setVisibility(now.status.status
                            == FetchResult.FetchStatus.ErrorNoRetry ? View.GONE : View.VISIBLE);
                    retry.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View v) {

                            // Retry works through the shared PlacesViewModel rather than this
                            // fragment, publishing after both outputs are touched.
                            PlacesViewModel viewModel = LifetimeModel.get(
                                    (LifetimeOwner) getContext(), PlacesViewModel.class);
                            viewModel.currentPlaceOut.clearValue();
                            viewModel.placeListOut.clearValue();
                            viewModel.publishResults();
                        }
                    });
                }
            }
            StateViews.showState(
                    weatherContainer,
                    errorContainer,
                    progressView,
                    StateViews.ViewState.Error);
            // Called for error and ready states, never while in progress.
            ContentStateNotifier.onContentShown(getContext());

        } else if (now.isInProgress()) {
            // A refresh for the same place keeps the current content. Only a location change shows
            // progress and blanks the scene.
            if (locationChanged) {
                StateViews.showState(
                        weatherContainer,
                        errorContainer,
                        progressView,
                        StateViews.ViewState.InProgress);
                // Colours drop to zero while the new place loads; the ready pass later sets real
                // colours with true as the last argument.
                sceneView.setColors(0, 0, 0, 0, false);
            }
        } else {
            StateViews.showState(
                    weatherContainer,
                    errorContainer,
                    progressView,
                    StateViews.ViewState.Ready);
            ContentStateNotifier.onContentShown(getContext());
        }

        // The scene is hidden on errors and when there are no current conditions.
        if (!now.status.isError()) {
            // Day offset 0 checks lastUpdate against the current forecast window.
            boolean isNow = WeatherCalculator.isWithinDayOffset(
                    now.sunrise, now.sunset, now.lastUpdate, 0);
            // In-progress states also reach this pass, so a refresh for the same place still
            // redraws the scene from the conditions it carries.
            ForecastEntry currentEntry = now.conditions;
            if (currentEntry != null) {
                // The CloudCover value is mapped to a sky-coverage level, which picks the cloud
                // image below.
                SkyCoverage forecastClouds = SkyCoverage.forCloudiness(
                        currentEntry.conditions.get(WeatherField.CloudCover)
                );
                Precipitation[] forecastPrecip = currentEntry.conditions.get(WeatherField.Precipitation);
                // Thunder, when present, wins over the representative precipitation.
                Precipitation thunderPrecip = WeatherCalculator.thunderOrDominant(forecastPrecip);
                // thunderOrDominant runs first, and its result is kept only when its type is
                // Thunder; otherwise pickRepresentative chooses again from the same array.
                Precipitation dominantPrecip = thunderPrecip.type == Precipitation.PrecipType.Thunder
                        ? thunderPrecip : WeatherCalculator.pickRepresentative(forecastPrecip);
                int forecastPop = currentEntry.conditions.get(WeatherField.Pop);
                // isNow feeds both the icon colours and the cloud image.
                int[] icons = WeatherIcons.buildWidgetIcons(currentEntry, now, isNow);
                // The array order differs from the argument order; keep both in step with
                // WeatherIcons.
                sceneView.setColors(icons[0], icons[3], icons[2], icons[1], true);

                int cloudRes = WeatherIcons.landSceneCloud(forecastClouds, isNow);
                sceneView.setCloudResource(cloudRes);

                // The precipitation image comes from the chosen type and the Pop chance.
                int precipRes = WeatherIcons.landScenePrecip(dominantPrecip.type, forecastPop);
                sceneView.setPrecipResource(precipRes);
                // The scene follows the container's visibility, so it stays hidden behind the
                // progress or error views.
                sceneView.setVisibility(weatherContainer.getVisibility());

                // Onboarding prompts wait until loading has finished.
                if (!now.isInProgress()) {
                    // Runs on every bind that qualifies, not once per screen.
                    OnboardingManager.showPrompts((AppCompatActivity) getActivity(), now);
                }
            } else {
                sceneView.setVisibility(View.GONE);
            }
        } else {
            sceneView.setVisibility(View.GONE);
        }

        if (!now.status.isError()) {
            // getView() is non-null only between onCreateView and onDestroyView, so binds must
            // arrive within that window.
            TextView timestamp = (TextView) getView().findViewById(R.id.view_timestamp);
            // Under 3 h the clock time is shown. From 3 h to just under 24 h the whole hours are
            // truncated, e.g. 5 h 50 min shows "5 hr ago". Older reports show the date. The
            // formats use the default locale and time zone.
            if (!Formatter.hasElapsed(now.startTime, 3 * 3600 * 1000L)) {
                // hasElapsed is strict, so exactly 3 h still shows the clock time; the z pattern
                // letter adds the zone name.
                timestamp.setText(
                        new SimpleDateFormat("'Issued' h:mm a z")
                                .format(new Date(now.startTime)));
            } else if (!Formatter.hasElapsed(now.startTime, 24 * 3600 * 1000L - 60 * 1000L)) {
                // Integer division floors, and the limit of 24 h minus one minute keeps this at
                // most 23; e.g. 23 h 58 min shows "Issued 23 hr ago".
                int hours = (int) ((System.currentTimeMillis() - now.startTime) / (3600 * 1000L));
                timestamp.setText(
                        String.format(Locale.getDefault(), "Issued %d hr ago", hours));
            } else {
                // The pattern has no year, so a report from an earlier year reads like one from
                // this year.
                timestamp.setText(
                        new SimpleDateFormat("'Issued' MMM d")
                                .format(new Date(now.startTime)));
            }
            timestamp.setVisibility(View.VISIBLE);
        } else {
            View timestamp = getView().findViewById(R.id.view_timestamp);
            // INVISIBLE keeps the timestamp's space in the layout.
            timestamp.setVisibility(View.INVISIBLE);
        }


        if (!now.status.isError()) {
            alerts.updateAlerts(now);
        } else {
            // On error the panel gets an empty state, not the failed one.
            alerts.updateAlerts(new WeatherState());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Search opens AddPlacesFragment on the manager this fragment belongs to; other items go
        // to the base class.
        if (item.getItemId() == R.id.action_search) {
            AddPlacesFragment.show(getFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The toolbar is part of the activity layout, not this fragment's view; a layout without
        // it skips the listener.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.view_toolbar);
        // The toolbar click listener is set here and removed in onStop().
        if (toolbar != null) toolbar.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                AddPlacesFragment.show(getFragmentManager());
            }
        });
    }

    @Override
    public final void onStop() {
        // Cleared so a stopped fragment no longer opens search from the shared toolbar; super runs
        // last, after this cleanup.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.view_toolbar);
        if (toolbar != null) {
            toolbar.setOnClickListener(null);
        }
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        // The listener and adapter are detached from the pager before super runs.
        pager.removeOnPageChangeListener(pageChangeListener);
        // Pairs with setAdapter in onCreateView, which runs again if the view is rebuilt.
        pager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume and pairs with stopFlipping in onPause, which reaches the flipper
        // through a field of the panel.
        alerts.updateFlipper();
    }

    @Override
    public final void onPause() {
        alerts.flipper.stopFlipping();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // The adapter is built only in onCreate, so a new onCreate must run before another view
        // can be created.
        pagerAdapter = null;
        super.onDestroy();
    }

    /**
     * When the pager comes to rest, the scroll of every page except the current one is reset.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Reads pagerAdapter at call time, so it sees the adapter built by the latest onCreate.
        public final void onPageScrollStateChanged(final int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                final int current = pager.getCurrentItem();
                final RootPagerAdapter adapter = pagerAdapter;
                final Object page;
                // Pages not yet created, or indexes past the array, give null and no reset.
                if (adapter.instantiatedPages != null && adapter.instantiatedPages.length > current) {
                    page = adapter.instantiatedPages[current];
                } else {
                    page = null;
                }
                // instanceof is false for null, so a missing page skips the reset.
                if (page instanceof Fragment) {
                    StateViews.resetScrollExcept(pager, ((Fragment) page).getView());
                }
            }
        }

        public final void onPageScrolled(int position, float f, int offsetPixels) {}
    };

    /**
     * Position 0 is ForecastFragment and 1 is HourlyFragment. Any other position throws before
     * instantiatedPages is indexed.
     */
    private final class RootPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by page position and filled by instantiateItem; it stays null until the first
         * page exists, which the listener checks before indexing.
         */
        Object[] instantiatedPages = null;

        private RootPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it finds no existing fragment for the
         * position.
         */
        public final Fragment getItem(int position) {
            WeatherFragmentBase f;
            switch (position) {
                case 0:
                    f = new ForecastFragment();
                    break;
                case 1:
                    f = new HourlyFragment();
                    break;
                default:
                    throw new UnsupportedOperationException("Requesting unsupported fragment");
            }
            // A location known at creation is handed to the new page.
            if (location != null) {
                f.setLocation(location);
            }
            return f;
        }

        public final int getCount() {
            // Must match the cases in getItem and the array size in instantiateItem.
            return 2;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position when there is
            // one, otherwise one from getItem; either way it is recorded.
            Object page = super.instantiateItem(container, position);
            if (instantiatedPages == null) {
                // Sized for the two supported pages.
                instantiatedPages = new Object[2];
            }
            // A later call for the same position replaces the earlier entry.
            instantiatedPages[position] = page;
            return page;
        }
    }
}
