/*
 * Draws a weather scene from stacked image layers over a background colour. Colours and the cloud
 * and precipitation images come from XML attributes at construction, later from setColors and the
 * resource setters; applyBackground pushes the stored colours onto the view and its layers, and
 * setParallax shifts the layers at different rates.
 */
package weather.components.today;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rainbreak.apps.weather.base.R;

/**
 * A layered weather scene: clouds, precipitation, midground and foreground
 * images drawn over a background colour. Colours and images can be set
 * from the layout XML.
 */
public class WeatherSceneView extends FrameLayout {
    private ImageView precipView;
    private ImageView foregroundView;
    private ImageView midgroundView;
    private ImageView cloudsView;

    /**
     * Defaults, kept when the matching XML attribute is absent.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private int cloudColor = Color.LTGRAY;
    private int midgroundColor = 0xFF808080;
    private int foregroundColor = 0xFFEEEEEE;

    public WeatherSceneView(Context context) {
        super(context);
        init(null, 0);
    }

    public WeatherSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WeatherSceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor funnels here, so the layers exist before any setter runs.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load parameters from XML
        final TypedArray sA = getContext().obtainStyledAttributes(attrs,
                com.weather.app.res.R.styleable.WeatherSceneView, defStyle, 0);

        // Attributes are read by index in the WeatherSceneView styleable with the field value as
        // fallback; indices 0 and 5 are the cloud and precipitation images.
        backgroundColor = sA.getColor(4, backgroundColor);
        cloudColor = sA.getColor(1, cloudColor);
        midgroundColor = sA.getColor(3, midgroundColor);
        foregroundColor = sA.getColor(2, foregroundColor);

        final Drawable cloudsDrawable = sA.getDrawable(0);
        final Drawable precipDrawable = sA.getDrawable(5);

        // Recycle attributes now that we've got them
        sA.recycle();

        // Inflating into this view makes the layer ImageViews its children, which the lookups
        // below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_scene, this);

        cloudsView = (ImageView) findViewById(R.id.scene_weather_clouds);
        precipView = (ImageView) findViewById(R.id.scene_weather_precip);
        midgroundView = (ImageView) findViewById(R.id.scene_weather_midground);
        foregroundView = (ImageView) findViewById(R.id.scene_weather_foreground);

        if (cloudsDrawable != null) {
            cloudsView.setImageDrawable(cloudsDrawable);
        }

        if (precipDrawable != null) {
            precipView.setImageDrawable(precipDrawable);
        }

        // Must come after the lookups because applyBackground sets filters on the layer views.
        applyBackground(false);
    }

    private void applyBackground(boolean animate) {
        if (animate) {
            final int color = backgroundColor;
            if (Build.VERSION.SDK_INT >= 21) {
                // The animation starts from the current solid background colour, or transparent
                // when the background is not a ColorDrawable.
                final int initial = getBackground() instanceof ColorDrawable
                        ? ((ColorDrawable) getBackground()).getColor()
                        : Color.TRANSPARENT;
                // ObjectAnimator calls setBackgroundColor through the "backgroundColor" property
                // name, blending ARGB values over 250 ms; below API 21 the colour is set at once.
                ObjectAnimator.ofArgb(this, "backgroundColor", initial, color)
                        .setDuration(250)
                        .start();
            } else {
                setBackgroundColor(color);
            }
        } else {
            setBackgroundColor(backgroundColor);
        }
        // MULTIPLY tints the midground and foreground images by their colours.
        midgroundView.setColorFilter(midgroundColor, PorterDuff.Mode.MULTIPLY);
        foregroundView.setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
        // SRC_ATOP paints the cloud shapes in the colour; a transparent colour leaves them as drawn.
        cloudsView.setColorFilter(cloudColor, PorterDuff.Mode.SRC_ATOP);

        invalidate();
    }

    /**
     * Argument order is background, foreground, midground, cloud; all four are stored before one
     * applyBackground call.
     */
    public final void setColors(int background, int foreground, int midground, int cloud, boolean animate) {
        backgroundColor = background;
        foregroundColor = foreground;
        midgroundColor = midground;
        cloudColor = cloud;
        applyBackground(animate);
    }

    public void setCloudResource(int res) {
        cloudsView.setImageResource(res);
    }

    public void setParallax(float offset) {
        // Negative offsets are clamped to zero. At an offset of 100 the clouds move 25,
        // precipitation 18 and midground 10 pixels down, while the foreground stays put.
        offset = Math.max(0, offset);
        precipView.setTranslationY(0.18f * offset);
        midgroundView.setTranslationY(0.1f * offset);
        cloudsView.setTranslationY(0.25f * offset);
    }

    public void setPrecipResource(int res) {
        // A resource id of 0 means no precipitation: the image is cleared and the layer set GONE
        // so it takes no space.
        if (res != 0) {
            precipView.setImageResource(res);
            precipView.setVisibility(VISIBLE);
        } else {
            precipView.setImageDrawable(null);
            precipView.setVisibility(GONE);
        }
    }
}
