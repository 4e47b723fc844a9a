/*
 * Plays a looping radar animation over a map. setWeather clears old state, gathers rain and snow
 * frames from a WeatherState, places the two map layers and the radar box, and chooses which views
 * show. A looping ValueAnimator steps an integer through the frames. Its update listener clamps
 * that integer to a frame, draws it with showFrame, and reports progress unless muted. resume is
 * the only place that attaches that listener and release removes it, so animated playback needs
 * resume after construction or release. start, stop and the visible flag decide whether setWeather
 * autoplays.
 */
package weather.components.today;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import elrivik.util.DateFormats;
import elrivik.util.Strings;
import weather.components.RadarProgressListener;
import weather.components.RadarStateListener;
import weather.components.forecast3.GeoMath;
import weather.components.forecast3.RadarFrame;
import weather.components.ui.RadarView;
import weather.forecast.WeatherState;
import weather.forecast.WeatherValues;

public final class RadarController
{
    public final ArrayList<RadarFrame> frames = new ArrayList<RadarFrame>();

    /**
     * The constructor makes it loop forever with linear timing. setWeather replaces its values
     * with 0 to frames+2.
     */
    public final ValueAnimator animator = ValueAnimator.ofInt(0, 1);

    private final View radarGroup;

    private final RadarView atlasView;

    private final RadarView labelsView;

    private final RadarView radarView;

    private final View emptyView;

    private final View extraView;

    private final TextView timestampView;

    private final View unavailableView;
    /**
     * Both are static, so every instance shares this Date and formatter. setWeather moves the
     * formatter's zone to the weather's UTC offset.
     */
    private static final Date currentTime = new Date();
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    /**
     * This is the geographic box of the shown area. It is passed as the target rectangle for the
     * map layers and every radar frame.
     */
    private RectF radarBounds = new RectF();

    private final ValueAnimator.AnimatorUpdateListener frameListener =
            new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation)
                {
                    // Values past the last index clamp to it, so the newest frame lingers before
                    // the loop restarts. With no frames, index is 0 and nothing is shown, and
                    // progress stays 0.
                    int value = (Integer) animation.getAnimatedValue();
                    // frameIndex starts at Integer.MAX_VALUE, so the first update after a reset
                    // always redraws.
                    if (value != frameIndex)
                    {
                        int index = Math.max(0, Math.min(value, frames.size() - 1));
                        float progress = 0;

                        if (index < frames.size())
                        {
                            showFrame(frames.get(index));
                            // Progress runs from 0 to 1 across the frames. For example, with 5
                            // frames, index 3 gives 3/4 = 0.75.
                            progress = frames.size() > 1 ? ((float) index) / (frames.size() - 1) : 0;
                        }

                        // muted only silences the progress callback; the frame is still drawn.
                        if (progressListener != null && !muted)
                            progressListener.onProgress(progress);

                        // The raw value is stored, not the clamped index. With 5 frames, values 5
                        // and 6 both show frame 4 but each still counts as a change.
                        frameIndex = value;
                    }
                }
            };

    /**
     * This sentinel means no animated value has been applied yet. setWeather restores it.
     */
    private int frameIndex = Integer.MAX_VALUE;

    public boolean muted = false;

    public RadarProgressListener progressListener = null;

    public RadarStateListener completionListener = null;

    public boolean visible = false;

    public RadarController(View view)
    {
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setRepeatMode(ValueAnimator.RESTART);

        this.radarGroup = view.findViewById(R.id.weather_radar_group);
        this.emptyView = view.findViewById(R.id.weather_radar_empty);

        this.atlasView = (RadarView) view.findViewById(R.id.weather_radar_atlas);
        this.labelsView = (RadarView) view.findViewById(R.id.weather_radar_labels);
        this.radarView = (RadarView) view.findViewById(R.id.weather_radar_radar);

        this.extraView = view.findViewById(R.id.weather_radar_extra);
        this.timestampView = (TextView) view.findViewById(R.id.weather_radar_timestamp);

        ColorMatrix makeItGrey = new ColorMatrix();
        makeItGrey.setSaturation(0);
        this.labelsView.setColorMatrixFilter(makeItGrey);

        ColorMatrix darken = new ColorMatrix();
        darken.setScale(0.6f, 0.6f, 0.6f, 1f);
        this.atlasView.setColorMatrixFilter(darken);

        unavailableView = view.findViewById(R.id.weather_radar_unavailable);
    }

    /**
     * When snow frames exist, every rain frame except the last is followed by all snow frames. For
     * example, 4 rain and 3 snow give rain 0–2 then snow 0–2, six frames in all. A single rain
     * frame is kept as is. Without snow, all rain frames are used. Frames are appended and the
     * list is never cleared here.
     */
    private static void collectFrames(WeatherState weatherState, ArrayList<RadarFrame> frames)
    {
        if (!weatherState.snowComponents.isEmpty())
        {
            frames.addAll((weatherState.rainComponents.size() > 1)
                    ? weatherState.rainComponents.subList(0, weatherState.rainComponents.size() - 1) :
                    weatherState.rainComponents);
            frames.addAll(weatherState.snowComponents);
        }
        else if (!weatherState.rainComponents.isEmpty())
        {
            frames.addAll(weatherState.rainComponents);
        }
    }

    private void showFrame(RadarFrame frame)
    {
        int n = View.VISIBLE;

        if (frame != null)
        {
            // The frame's mask is drawn from its own bounds into radarBounds, so it lines up with
            // the map layers.
            radarView.setSource(frame.mask, frame.bounds, radarBounds);

            if (timestampView != null)
            {
                Context context = radarGroup.getContext();
                long utcTime = frame.time;
                long nowMillis = System.currentTimeMillis();

                currentTime.setTime(utcTime);

                // This is minutes from now, truncated toward zero. For example, a frame 90 seconds
                // old gives -90000/60000 = -1.5, which becomes -1. Zero and later values get a "+"
                // prefix, so the current minute shows as "+0".
                int min = (int) ((utcTime - nowMillis) / 60000d);
                String baseMins;
                if (min < 0)
                {
                    baseMins = context.getResources()
                            .getQuantityString(R.plurals.units_minutes_short, min, min);
                }
                else
                {
                    baseMins = "+" + context.getResources()
                            .getQuantityString(R.plurals.units_minutes_short, min, min);
                }

                // The relative minutes and the local clock time are joined with a bullet
                // separator.
                timestampView.setText(Strings.join(" \u2022 ", baseMins, timeFormat.format(currentTime)));
            }
        }
        else
        {
            // A null frame empties the radar layer and hides the timestamp and extra views.
            radarView.setSource(null, new RectF(), new RectF());
            n = View.GONE;
        }

        if (timestampView != null)
            timestampView.setVisibility(n);

        if (extraView != null)
            extraView.setVisibility(n);
    }

    /**
     * Walks back from the newest frame past each frame timed at or after now, stopping at the
     * latest past frame. For example, frames at -20, -10, +10 and +20 minutes stop at index 1. If
     * no frame is in the future, the index stays at the last one and is reset to 0 so the loop
     * starts from the oldest frame. With no frames the index also ends at 0.
     */
    private void syncToNow()
    {
        int i = frames.size() - 1;

        while (i > 0)
        {
            if (frames.get(i).time >= System.currentTimeMillis())
            {
                i--;
            }
            else
            {
                break;
            }
        }

        if (i == frames.size() - 1)
            i = 0;

        // Play time i*500 lands on value i. Values 0..n+2 run over 500*(n+1) ms and the int
        // evaluator truncates. For example, with 5 frames at 1500 ms, the fraction is 0.5, giving
        // 3.5, which truncates to 3. The listener is called directly so the frame shows even when
        // no update fires.
        this.animator.setCurrentPlayTime(i * 500L);
        frameListener.onAnimationUpdate(this.animator);
    }

    /**
     * Jumps to the frame at the given fraction of the frames, as syncToNow does for now.
     */
    public final void seek(float fraction)
    {
        // For example, fraction 0.5 over 5 frames gives round(2.0) = 2, which seeks to 1000 ms.
        int i = Math.round(fraction * (frames.size() - 1));
        this.animator.setCurrentPlayTime(i * 500L);
        frameListener.onAnimationUpdate(this.animator);
    }

    private void notifyCompletion()
    {
        if (completionListener != null)
            completionListener.onStateChanged();
    }

    /**
     * Cancelling first makes start restart from the beginning rather than continue. With no frames
     * it still sets visible and notifies the completion listener.
     */
    public final void start()
    {
        visible = true;

        if (animator.isStarted())
            animator.cancel();

        if (!frames.isEmpty())
        {
            animator.setStartDelay(0);
            animator.start();
        }

        notifyCompletion();
    }

    /**
     * Everything is reset before the new state is read, so a null state leaves all layers empty
     * and playback stopped.
     */
    public final void setWeather(WeatherState weatherState)
    {
        animator.cancel();
        frames.clear();
        frameIndex = Integer.MAX_VALUE;
        atlasView.setSource(null, null, null);
        labelsView.setSource(null, null, null);
        radarView.setSource(null, null, null);

        boolean hasRadar = weatherState != null;

        // Without both map layers, the radar is only shown if there are frames
        if (hasRadar && (weatherState.primaryComponent == null ||
                weatherState.secondaryComponent == null))
        {
            ArrayList<RadarFrame> allFrames =
                    new ArrayList<RadarFrame>();

            collectFrames(weatherState, allFrames);

            // Here collectFrames runs only on a scratch list. The real frame list is filled later
            // only when radar is shown.
            hasRadar = allFrames.size() > 0;
        }

        if (!hasRadar)
        {
            radarGroup.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            radarGroup.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            frames.clear();
            // This hides the timestamp and extra views until a frame is chosen below.
            showFrame(null);

            double[] bounds =
                    GeoMath.boundingBox(weatherState.location.latitude,
                            weatherState.location.longitude, 3.5);

            // The box array is reordered into left, top, right and bottom as elements 1, 0, 3 and
            // 2.
            this.radarBounds = new RectF((float) bounds[1], (float) bounds[0],
                    (float) bounds[3], (float) bounds[2]);

            RadarFrame primary = weatherState.primaryComponent;
            RadarFrame secondary = weatherState.secondaryComponent;

            if (primary != null)
                atlasView.setSource(primary.mask, primary.bounds, this.radarBounds);

            if (secondary != null)
                labelsView.setSource(secondary.mask, secondary.bounds, this.radarBounds);

            // Without cache data, timeFormat keeps whatever zone it had, which may come from an
            // earlier state.
            if (weatherState.cache != null)
                DateFormats.applyTimeZone(timeFormat, weatherState.cache.utcOffset);

            collectFrames(weatherState, frames);

            if (frames.size() > 1)
            {
                // For example, 5 frames give values 0 to 7 over 3000 ms. Values 5 and 6 clamp to
                // frame 4 before the loop restarts.
                animator.setIntValues(0, frames.size() + 2);
                animator.setDuration(500L * ((frames.size() - 1) + 2));

                syncToNow();

                // Playback resumes only if start ran and stop has not cleared visible since.
                if (visible)
                    animator.start();
            }
            else if (frames.size() > 0)
            {
                // A single frame is shown still, with the animator left stopped.
                showFrame(frames.get(0));
            }
        }

        // The unavailable notice appears only for a finished state with at most one frame. In that
        // case precipitation probability at lastUpdate must be nonzero, or the timeline entry must
        // be missing, since precip defaults to true.
        if (weatherState != null && !weatherState.isInProgress())
        {
            boolean precip = true;

            if (weatherState != null
                    && weatherState.timeline != null
                    && weatherState.timeline
                    .entryAt(weatherState.lastUpdate) != null)
            {
                // Pop must be stored as an Integer, or the cast throws.
                precip = ((Integer) weatherState.timeline.entryAt(weatherState.lastUpdate)
                        .conditions.get(WeatherValues.WeatherField.Pop)).intValue() != 0;
            }

            unavailableView.setVisibility(
                    (frames.size() > 1 || !precip) ?
                            View.GONE : View.VISIBLE);
        }
        else
        {
            unavailableView.setVisibility(View.GONE);
        }
    }

    public final void stop()
    {
        // After cancelling, the view parks on the frame nearest now. visible is then cleared so a
        // later setWeather does not autoplay.
        animator.cancel();
        syncToNow();

        visible = false;

        notifyCompletion();
    }

    public final void release()
    {
        animator.cancel();
        // This removes frameListener along with any other listener. Only resume attaches it again.
        animator.removeAllUpdateListeners();
    }

    public final void resume()
    {
        animator.addUpdateListener(frameListener);

        // Playback starts only when frames exist, the animator is idle and start has marked the
        // controller visible.
        if (!frames.isEmpty() && !animator.isStarted())
        {
            if (visible)
                animator.start();
        }
    }
}
