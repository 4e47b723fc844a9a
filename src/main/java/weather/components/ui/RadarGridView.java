/*
 * Draws a static radar backdrop: evenly spaced concentric rings around the view's center, plus a
 * small cross marking the center. Ring color and ring count come from the RadarGridView styleable
 * attributes when the view is inflated; everything else is computed from the measured size on each
 * draw. Nothing changes after construction, so the view only redraws when the framework asks it
 * to.
 */
package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weather.forecast.app.R;

public class RadarGridView extends View {

    private final Paint paint = new Paint();
    /**
     * Default number of rings, used when the layout does not set styleable index 1.
     */
    private int ringCount = 5;

    public RadarGridView(Context context) {
        this(context, null);
    }

    public RadarGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final int color;
        final TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RadarGridView, 0, 0);

        try {
            // Styleable index 0 holds the ring color; it defaults to opaque black when absent.
            color = array.getInt(0, 0xFF000000);
            ringCount = array.getInt(1, ringCount);
        } finally {
            array.recycle();
        }

        // Lets onDraw run even though the view has no background of its own.
        setWillNotDraw(false);

        paint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel, so ring thickness looks the same across screen densities.
        paint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.0f, context.getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int centerX = getMeasuredWidth() / 2, centerY = getMeasuredHeight() / 2;
        // The radius follows the longer half-dimension, so on a non-square view the outer rings
        // run past the shorter edges and are clipped there.
        final int radius = Math.max(centerX, centerY), ringCount = this.ringCount;

        // Rings are drawn faint: 256 * 0.2 truncates to an alpha of 51.
        paint.setAlpha((int) (256.0f * 0.2f));
        // Spacing adds half a ring to the radius before dividing, so the outermost ring sits
        // slightly beyond the radius. Example: radius 100, 5 rings gives (100 + 10) / 5 = 22,
        // which puts the rings at 22, 44, 66, 88 and 110.
        final int ringSpacing = (radius + (radius / ringCount) / 2) / ringCount;

        for (int ring = 0; ring < ringCount; ++ring) {
            canvas.drawCircle(centerX, centerY, (ring + 1) * ringSpacing, paint);
        }

        // center cross
        final int pointRadius = ringSpacing / 4;
        // The cross is drawn much stronger than the rings, with an alpha of 204.
        paint.setAlpha((int) (256.0f * 0.8f));
        canvas.drawLine(centerX, centerY - pointRadius, centerX, centerY + pointRadius, paint);
        canvas.drawLine(centerX - pointRadius, centerY, centerX + pointRadius, centerY, paint);
    }
}
