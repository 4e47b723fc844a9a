/*
 * Makes the toolbar the activity's action bar, wires the navigation drawer through an
 * ActionBarDrawerToggle and hands the drawer to the host. onStart rechecks the location onboarding
 * state and shows at most one onboarding prompt per day of this instance's life. It also applies
 * the saved location preference to the activity-scoped LocationTracker. On API 21 and above, a
 * drawer listener darkens the status and navigation bars as the drawer slides open.
 */
package weather.components;

import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import app.location.LocationTracker;

import android.animation.ArgbEvaluator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.rainbreak.apps.weather.base.R;

import elrivik.util.Formatter;
import weather.components.onboarding.OnboardingManager;
import weather.components.preferences.NotificationPreferences;

/**
 * Owns the toolbar and navigation drawer. The host activity must be an AppCompatActivity and a DrawerHost, because
 * both casts below assume it.
 */
public final class HomeFragment extends Fragment {

    /**
     * Time of the last onboarding prompt from System.currentTimeMillis. It lives only in this
     * instance and is not saved to the bundle.
     */
    private long lastRefreshTime = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.view_toolbar);
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.view_drawer_root);
        // set a custom shadow that overlays the main content when the drawer opens
        final Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow_std);
        drawerLayout.setDrawerShadow(shadow, GravityCompat.START);

        // The two strings are the toggle's accessibility descriptions. The toggle listens to the
        // drawer so that the toolbar's navigation icon follows its state.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // The status and navigation bar colour setters need API 21, so the listener is only added
        // there. Removal in onDestroyView() is unconditional.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.addDrawerListener(drawerListener);
        }
        ((DrawerHost)getActivity()).setDrawer(drawerLayout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        OnboardingManager.checkLocationState(this.getActivity());

        // 24*60*60*1000 = 86,400,000 ms, one day. The time is recorded before the prompt is shown.
        if (Formatter.hasElapsed(this.lastRefreshTime, 24*60*60*1000)) {
            this.lastRefreshTime = System.currentTimeMillis();
            OnboardingManager.showNextPrompt((AppCompatActivity)this.getActivity());
        }

        // The tracker is scoped to the activity's lifetime, so the activity must be a
        // LifetimeOwner. Preferences are reloaded on each start, so a change made elsewhere
        // applies on return.
        final LocationTracker locationTracker = LifetimeModel.get((LifetimeOwner)this.getActivity(), LocationTracker.class);
        final NotificationPreferences prefs = NotificationPreferences.load(this.getActivity());
        locationTracker.updateEnabled(this.getActivity(), prefs.locationEnabled);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Syncing after the activity is created lets the toggle icon match the drawer's restored
        // open or closed state.
        this.drawerToggle.syncState();

        // Asks for window insets to be dispatched again to the new view.
        ViewCompat.requestApplyInsets(getView());
    }

    @Override
    public void onDestroyView() {
        ((AppCompatActivity)this.getActivity()).setSupportActionBar(null);
        ((DrawerHost)this.getActivity()).setDrawer(null);

        // Must undo every registration made in onCreateView(), or the drawer keeps references to this
        // fragment.
        this.drawerLayout.removeDrawerListener(this.drawerToggle);
        this.drawerLayout.removeDrawerListener(this.drawerListener);

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to hear about configuration changes to keep its icon and sizes correct.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    // Status bar colour change on drawer open and close
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {

        private final ArgbEvaluator evaluator = new ArgbEvaluator();

        public void onDrawerSlide(View drawerView, float slide) {
            // Interpolates from fully transparent (0) to half-transparent black (0x80000000) as
            // slide goes from 0 to 1. For example, slide 0.5 gives an alpha of about 0x40.
            int colour = (Integer) this.evaluator.evaluate(slide, 0, 0x80000000);

            Window window = HomeFragment.this.getActivity().getWindow();

            // The listener class exists on every API, so the version is checked again before
            // calling the API 21 setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(colour);
                window.setNavigationBarColor(colour);
            }
        }
    };

    /**
     * Both are assigned in onCreateView and used until onDestroyView.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

}
