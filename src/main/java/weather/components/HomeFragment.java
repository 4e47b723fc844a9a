package weather.components;

import app.lifecycle.LifecycleModel;
import app.lifecycle.LifecycleOwner;
import app.location.LocationTracker;

import android.animation.ArgbEvaluator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.view.p;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.e;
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
 * Owns the toolbar and navigation drawer. The host activity must be an e and a DrawerHost, because
 * both casts below assume it.
 */
public final class HomeFragment extends h {

    private long lastRefreshTime = 0;

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.home_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.view_toolbar);
        ((e) this.i()).a(toolbar);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.view_drawer_root);
        // set a custom shadow that overlays the main content when the drawer opens
        final Drawable shadow = android.support.v4.b.a_2.a(drawerLayout.getContext(), R.drawable.drawer_shadow_std);
        if (!DrawerLayout.c) {
            drawerLayout.m_2 = shadow;
            drawerLayout.a();
            drawerLayout.invalidate();
        }

        drawerToggle = new android.support.v7.app.b(i(), drawerLayout, toolbar);

        drawerLayout.a(drawerToggle);
        // The status and navigation bar colour setters need API 21, so the listener is only added
        // there. Removal in i_() is unconditional.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawerLayout.a(drawerListener);
        }
        ((DrawerHost)i()).setDrawer(drawerLayout);

        return view;
    }

    @Override
    public void d() {
        super.d();

        OnboardingManager.checkLocationState(this.i());

        // 24*60*60*1000 = 86,400,000 ms, one day. The timestamp lives only in this instance, so a
        // recreated fragment starts again from 0.
        if (Formatter.hasElapsed(this.lastRefreshTime, 24*60*60*1000)) {
            this.lastRefreshTime = System.currentTimeMillis();
            OnboardingManager.showNextPrompt((e)this.i());
        }

        final LocationTracker locationTracker = LifecycleModel.get((LifecycleOwner)this.i(), LocationTracker.class);
        final NotificationPreferences prefs = NotificationPreferences.load(this.i());
        // Re-synced from saved preferences each time, so a change made on another screen takes
        // effect on return.
        locationTracker.updateEnabled(this.i(), prefs.locationEnabled);
    }

    @Override
    public void i(final Bundle savedInstanceState) {
        super.i(savedInstanceState);

        this.drawerToggle.c();

        p.o(Q);
    }

    @Override
    public void i_() {
        ((e)this.i()).a(null);
        ((DrawerHost)this.i()).setDrawer(null);

        // Must undo every registration made in a(), or the drawer keeps references to this
        // fragment.
        this.drawerLayout.b(this.drawerToggle);
        this.drawerLayout.b(this.drawerListener);

        super.i_();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final android.support.v7.app.b toggle = this.drawerToggle;
        if (!toggle.d) {
            toggle.b = toggle.d();
        }
        toggle.c();
    }

    // Status bar colour change on drawer open and close
    private final DrawerLayout.c drawerListener = new DrawerLayout.f() {

        private final ArgbEvaluator evaluator = new ArgbEvaluator();

        public void a(float slide) {
            // Interpolates each channel from fully transparent to black at half alpha. slide 0
            // gives 0, slide 1 gives 0x80000000, and slide 0.5 gives 0x40000000.
            int colour = (Integer) this.evaluator.evaluate(slide, 0, 0x80000000);

            Window window = HomeFragment.this.i().getWindow();

            // Checked again because this callback can be reached on any API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(colour);
                window.setNavigationBarColor(colour);
            }
        }
    };

    private DrawerLayout drawerLayout;
    private android.support.v7.app.b drawerToggle;

}
