/*
 * Today-screen card that plays a radar animation for a WeatherState and handles taps. Depending on
 * the layout, a tap opens a radar dialog or the subscription screen. The constructor picks the
 * layout and looks up its views once. bind then passes each new scene to the RadarController and
 * sets up the tap handling again. onShow and onHide resume and release the controller as the card
 * appears and disappears.
 */
package weather.components.today;

import android.view.View;
import android.view.ViewGroup;

import com.rainbreak.apps.weather.base.R;

import java.lang.ref.WeakReference;

import weather.components.FragmentManagerHost;
import weather.components.RadarDialogFragment;
import weather.forecast.WeatherState;
import weather.variants.SubscriptionUtils;

public final class RadarCardHolder extends TodayCardHolder {
    /**
     * Held weakly so the card does not keep the host alive; a tap does nothing once the host is
     * gone.
     */
    private final WeakReference<FragmentManagerHost> host;
    private RadarController radarController;
    private View expandView;
    private View progressView;


    /**
     * Either installs a listener or removes one. The view's clickable state afterwards is what
     * bind reads to set the expand view's alpha.
     */
    private void setRadarClickListener(final View view, final WeatherState scene) {
        // Tapping opens the radar dialog only when the scene has more than one rain component; a
        // null scene, while loading, has none.
        final boolean enable = scene != null && scene.rainComponents.size() > 1;
        if (enable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final FragmentManagerHost fh = host.get();
                    if (fh != null) {
                        // The scene captured here belongs to the bind that installed this
                        // listener. The next bind replaces the listener, so a tap always uses the
                        // latest bound scene.
                        RadarDialogFragment.show(fh.getChildFragmentManager(), scene.location);
                    }
                }
            });
        } else {
            view.setOnClickListener(null);
            // setOnClickListener makes a view clickable, so this reset is required. The expand
            // view's alpha is derived from isClickable.
            view.setClickable(false);

        }
    }

    public RadarCardHolder(final ViewGroup root, final FragmentManagerHost fragmentManagerHost, final boolean canRun) {
        // When the chosen layout has no expand view, tapping the card launches the subscription
        // screen instead.
        super(root, canRun ? R.layout.today_weather_radar : R.layout.today_weather_radar_free);

        this.host = new WeakReference<>(fragmentManagerHost);
        // Created after super, because it works on the inflated itemView.
        radarController = new RadarController(itemView);


        progressView = itemView.findViewById(R.id.today_radar_progress);

        // Null when the free layout is used; bind branches on this.
        expandView = itemView.findViewById(R.id.today_radar_expand);
    }

    @Override
    public final void bind(final WeatherState scene, final long now) {
        // Progress shows while the scene is null or still loading.
        progressView.setVisibility(scene == null || scene.isInProgress() ? View.VISIBLE : View.GONE);

        // Stopped before new weather is set, then restarted.
        radarController.stop();
        radarController.setWeather(scene);
        radarController.start();

        if (expandView != null) {
            // The whole card and the expand view get the same treatment, so both are enabled or
            // both are disabled for the scene.
            setRadarClickListener(itemView, scene);
            setRadarClickListener(expandView, scene);
            // Dimmed to 0.18 when the radar cannot be opened.
            expandView.setAlpha(expandView.isClickable() ? 1.f : .18f);
        } else {
            // Set again on every bind, replacing the earlier listener. In this branch the scene
            // does not matter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SubscriptionUtils.launchSubscription(v.getContext());
                }
            });
        }


    }

    @Override
    protected final void onShow() {
        // Resumed before start so playback restarts after onHide released it.
        radarController.resume();

        radarController.start();
    }

    @Override
    protected final void onHide() {
        // Undone by resume in onShow.
        radarController.release();
    }
}
