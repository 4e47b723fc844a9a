/*
 * Draws a sun-position arc: a thin track arc and a thicker colored progress arc share one oval
 * whose lower half falls below the view. In the Day phase the colored arc grows from the start of
 * the arc up to the progress point. In the Night phase it covers the rest of the arc instead, with
 * the colour chosen by phase. Sizes, the track color, the starting progress and the total sweep
 * come from styleable attributes. Callers that change the public progress field must call
 * updateProgressSweep to recompute the sweep and redraw.
 */
package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weather.forecast.app.R;

public class SunGraph extends View {

    private final Paint arcPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final RectF rect = new RectF();
    /**
     * A fraction of the total sweep; it takes effect only after updateProgressSweep is called.
     */
    public float progress = 0.75f;
    public SunPhase phase = SunPhase.Day;
    private int trackColor = 0x33FFFFFF;
    /**
     * Indexed by SunPhase ordinal, so Day uses the first colour and Night the second.
     */
    private int[] phaseColors = new int[]{0xFFFFD740, 0xFF9C27B0};
    /**
     * Angles in degrees; maxSweep is the total arc length.
     */
    private float progressSweep = 0f, maxSweep = 180f;

    public SunGraph(Context context) {
        this(context, null, 0);
    }

    public SunGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SunGraph, 0, 0);

        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.getResources().getDisplayMetrics());
        float arcStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics());

        try {
            strokeWidth = a.getDimension(1, strokeWidth);
            arcStrokeWidth = a.getDimension(2, arcStrokeWidth);
            trackColor = a.getColor(0, trackColor);
            progress = a.getFloat(3, progress);
            maxSweep = a.getFloat(4, maxSweep);
        } finally {
            a.recycle();
        }

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(arcStrokeWidth);
        arcPaint.setColor(trackColor);

        updateProgressSweep();
    }

    /**
     * Example: progress 0.75 and maxSweep 180 give a progress sweep of 135 degrees.
     */
    public final void updateProgressSweep() {
        progressSweep = progress * maxSweep;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        final float sweep, trackSweep, track2Sweep, sweep2;
        // Day: the colored arc runs from 0 to progressSweep and the track runs from there to the
        // end. Night: the track covers 0 to progressSweep and the colored arc covers the rest.
        // With a sweep of 135 out of 180, Day colors 0–135 and Night colors 135–180.
        if (phase == SunPhase.Day) {
            trackSweep = progressSweep;
            sweep = maxSweep - progressSweep;
            track2Sweep = 0f;
            sweep2 = progressSweep;
        } else {
            trackSweep = 0f;
            sweep = progressSweep;
            track2Sweep = progressSweep;
            sweep2 = maxSweep - progressSweep;
        }

        // This centers the arc on the top of the oval (270 degrees). A 180 degree sweep starts at
        // 180, while a 120 degree sweep starts at 210 and ends at 330.
        final float startAngle = 180f + ((180f - maxSweep) / 2f);

        canvas.drawArc(rect, startAngle + trackSweep, sweep, false, arcPaint);
        progressPaint.setColor(phaseColors[phase.ordinal()]);
        canvas.drawArc(rect, startAngle + track2Sweep, sweep2, false, progressPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // An inset of half the thicker stroke keeps both arcs from being clipped at the edges.
        float pad = Math.max(progressPaint.getStrokeWidth(), arcPaint.getStrokeWidth()) / 2f;

        // The bottom is extended by the content height below the view, so the oval's center sits
        // on the bottom content edge and only its upper half shows. Example: a height of 100, no
        // padding and an inset of 3 give an oval from 3 to 197 with its center at 100.
        rect.set(getPaddingLeft() + pad, getPaddingTop() + pad, getMeasuredWidth() - getPaddingRight() - pad, getMeasuredHeight() - getPaddingBottom() + (getMeasuredHeight() - getPaddingBottom() - (getPaddingTop() + pad)));

        invalidate();
    }

    public enum SunPhase {
        Day, Night
    }
}
