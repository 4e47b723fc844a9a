/*
 * A full-screen dialog fragment that plays the radar animation through RadarController, with
 * play/pause, seek and back controls. show returns an instance already registered under its tag,
 * or creates one, sets its location and puts it on the back stack, so going back dismisses it.
 * Weather from the base class goes to the controller. It is pushed on start and cleared on stop,
 * and the player is resumed and started on resume and released on pause.
 */
package weather.components;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.rainbreak.apps.weather.base.R;

import elrivik.geo.GeoPoint;
import weather.components.today.RadarController;
import weather.forecast.WeatherState;

public final class RadarDialogFragment extends BaseWeatherFragment {

    private ImageView playPauseButton;
    private SeekBar seekBar;
    private RadarController radarPlayer;

    /**
     * Shows pause while the controller reports visible and play otherwise.
     */
    private void updatePlayPauseIcon() {
        if(radarPlayer.visible) this.playPauseButton.setImageResource(R.drawable.ic_action_pause);
        else this.playPauseButton.setImageResource(R.drawable.ic_action_play);
    }

    public static RadarDialogFragment show(FragmentManager fm, GeoPoint location) {
        // An instance found under the tag is returned as it is, keeping its original location.
        RadarDialogFragment radar = (RadarDialogFragment) fm.findFragmentByTag("FragmentRadar.TAG");
        if(radar == null) {
            radar = new RadarDialogFragment();

            radar.setLocation(location);
            radar.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            FragmentTransaction trans = fm.beginTransaction();
            // The back-stack entry lets both system back and the back button's popBackStack close
            // the dialog.
            trans.addToBackStack("FragmentRadar.Open");
            radar.show(trans, "FragmentRadar.TAG");
        }
        return radar;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_weather_radar_full, container, false);

        this.radarPlayer = new RadarController(root);

        this.playPauseButton = (ImageView) root.findViewById(R.id.weather_radar_full_playpause);
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!radarPlayer.visible) radarPlayer.start();
                else radarPlayer.stop();
                updatePlayPauseIcon();
            }
        });

        final View backButton = root.findViewById(R.id.weather_radar_full_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getFragmentManager().popBackStack();
            }
        });

        this.seekBar = (SeekBar) root.findViewById(R.id.weather_radar_full_seek);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress to a fraction, for example 50 of a max of 100 gives 0.5. Only
                // user drags seek the player. The progressListener's setProgress also lands here
                // with fromUser false, so playback updates don't feed back into seeking.
                final float percent = progress / (float) seekBar.getMax();
                if(fromUser) {
                    radarPlayer.seek(percent);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) { }
        });

        this.radarPlayer.progressListener = new RadarProgressListener() {
            @Override
            public void onProgress(final float progress) {
                // The reverse mapping: a progress of 0.25 with a max of 100 sets the bar to 25.
                seekBar.setProgress(Math.round(progress * seekBar.getMax()));
            }
        };

        // Keeps the icon in step when the controller changes state on its own rather than through
        // a click.
        this.radarPlayer.completionListener = new RadarStateListener() {
            @Override
            public void onStateChanged() {
                updatePlayPauseIcon();
            }
        };

        final View radarGroup = root.findViewById(R.id.weather_radar_group);
        // Tapping the radar area toggles playback the same way as the play/pause button.
        radarGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(!radarPlayer.visible) radarPlayer.start();
                else radarPlayer.stop();
                updatePlayPauseIcon();
            }
        });

        return root;
    }

    @Override
    protected void bindWeather(final WeatherState weatherState, final boolean locationChanged) {
        // The controller doesn't exist before onCreateView. onStart later pushes the inherited
        // weather field, so a state bound earlier still reaches it.
        if(this.radarPlayer != null) {
            this.radarPlayer.setWeather(weatherState);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        // getWindow can return null, and the pop animation is applied only when a window exists.
        if(window != null)
            window.setWindowAnimations(R.style.DialogFragmentPopAnimations);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop(): weather is pushed after super here and cleared before super there.
        this.radarPlayer.setWeather(this.weather);
    }

    @Override
    public void onStop() {
        this.radarPlayer.setWeather(null);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume must come before start. onPause() releases the player again.
        this.radarPlayer.resume();
        this.radarPlayer.start();
    }

    @Override
    public void onPause() {
        // The player is released before super, mirroring onResume, where resume and start come
        // after super.
        this.radarPlayer.release();
        super.onPause();
    }
}
