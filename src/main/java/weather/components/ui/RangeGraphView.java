/*
 * Draws a vertical-bar range chart: each series holds a min/max pair per column, and each pair
 * becomes a rounded vertical line centered in its column. Values are added per series and column
 * through setRange, with colors set through setSeriesColor; both grow the series list as needed
 * and mark the view dirty. On the next draw, the dirty flag makes the view recompute the overall
 * value bounds and column count once. Every bar is then mapped linearly into the padded height. An
 * optional faint vertical grid marks the column centers.
 */
package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weather.forecast.app.R;

import java.util.ArrayList;

import elrivik.util.ListUtils;

public class RangeGraphView extends View {

    /**
     * Grown by setSeriesColor and setRange; the list index is the series index.
     */
    public final ArrayList<Series> series = new ArrayList<>();
    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint gapPaint = new Paint();
    private float lineWidth = 8f;
    private boolean showGrid = false;
    /**
     * Set by any data change; onDraw recomputes bounds only while it is true.
     */
    private boolean dirty = true;
    /**
     * The smallest half-span kept around the data midpoint, so nearly flat data is not stretched
     * over the full height.
     */
    private float rangeMargin = 5f;
    private float maxValue = Float.NEGATIVE_INFINITY;
    private float minValue = Float.POSITIVE_INFINITY;
    /**
     * Widest series length, NaN-padded columns included; it sets the width of each column.
     */
    private int columnCount = 0;

    public RangeGraphView(Context context) {
        this(context, null, 0);
    }

    public RangeGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Style attributes: index 0 is the line width, 1 the grid thickness and 2 whether to show
        // the grid.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeGraphView, defStyle, 0);

        float gridLineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1f, context.getResources().getDisplayMetrics());

        try {
            lineWidth = a.getDimension(0, lineWidth);
            showGrid = a.getBoolean(2, showGrid);
            gridLineThickness = a.getDimension(1, gridLineThickness);
            // The grid line is kept at least one pixel thick.
            gridLineThickness = Math.max(1, gridLineThickness);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        setWillNotDraw(false);
        // Drawn in software, so the CLEAR transfer mode on gapPaint takes effect on the view's own
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        gapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gapPaint.setStrokeWidth(lineWidth);
        gapPaint.setAntiAlias(true);

        gapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(false);
        // White with its alpha cut to 0x33, giving a faint grid.
        gridPaint.setColor(Color.WHITE & 0x33FFFFFF);
        gridPaint.setStrokeWidth(gridLineThickness);
    }

    /**
     * Every data setter funnels through here, so bounds are recomputed on the next draw.
     */
    private void markDirty() {
        this.dirty = true;
        invalidate();
    }

    /**
     * Grows the series list so the index exists, with a new series in each added slot.
     */
    public final void setSeriesColor(int seriesIndex, int color) {
        while (seriesIndex >= series.size()) {
            series.add(new Series());
        }

        series.get(seriesIndex).color = color;
        markDirty();
    }

    /**
     * The arguments may come in either order; the larger is stored as the max and the smaller as
     * the min.
     */
    public final void setRange(int seriesIndex, int column, float min, float max) {
        while (seriesIndex >= series.size()) {
            series.add(new Series());
        }

        final Series s = series.get(seriesIndex);

        // Both lists grow together with NaN. Skipped columns leave gaps and stay out of the
        // bounds.
        if (column >= s.maxValues.size()) {
            // Example: setting column 3 on an empty series yields four entries in each list, with
            // NaN at columns 0 to 2.
            ListUtils.padToSize(s.maxValues, column + 1, Float.NaN);
            ListUtils.padToSize(s.minValues, column + 1, Float.NaN);
        }

        s.maxValues.set(column, Math.max(min, max));
        s.minValues.set(column, Math.min(min, max));
        markDirty();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (dirty) {
            dirty = false;
            columnCount = 0;
            maxValue = Float.NEGATIVE_INFINITY;
            minValue = Float.POSITIVE_INFINITY;

            for (int i = 0; i < series.size(); ++i) {
                final Series s = series.get(i);

                for (int l = 0; l < s.maxValues.size(); ++l) {
                    final float p1 = s.maxValues.get(l);
                    final float p2 = s.minValues.get(l);

                    // Columns without data do not widen the bounds.
                    if (Float.isNaN(p2) || Float.isNaN(p1)) {
                        continue;
                    }

                    maxValue = Math.max(p1, maxValue);
                    minValue = Math.min(p2, minValue);
                }

                columnCount = Math.max(columnCount, s.maxValues.size());
            }

            // Example: data from 10 to 12 has its midpoint at 11, so with a margin of 5 the bounds
            // widen to 6–16. Data from -5 to 30 keeps its own bounds, because they already exceed
            // 7.5–17.5.
            final float middleValue = (maxValue + minValue) / 2f;
            final float maxValueRange = middleValue + rangeMargin;
            final float minValueRange = middleValue - rangeMargin;

            maxValue = Math.max(maxValue, maxValueRange);
            minValue = Math.min(minValue, minValueRange);
        }

        final float width = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        // The stroke width is removed from the height, and half of it is added to the top offset,
        // so the round caps at the extremes stay inside the view.
        final float height = getMeasuredHeight() - linePaint.getStrokeWidth()
                - getPaddingBottom() - getPaddingTop();

        final float lPadding = getPaddingLeft();
        final float tPadding = linePaint.getStrokeWidth() / 2f + getPaddingTop();

        final float valueRange = maxValue - minValue;

        final float columnSize = width / columnCount;

        // With no data, the bounds stay at the infinities, the midpoint becomes NaN, and the range
        // is not finite; the view then draws nothing. This return also guards against the infinite
        // columnSize produced when there are no columns.
        if (Float.isInfinite(valueRange) || Float.isNaN(valueRange)) {
            return;
        }

        if (showGrid) {
            for (int c = 0; c < columnCount; ++c) {
                // The x coordinate is the center of column c.
                final float x = lPadding + c * columnSize + columnSize / 2f;
                canvas.drawLine(x, 0, x, getMeasuredHeight() - 1, gridPaint);
            }
        }

        for (int s = 0; s < series.size(); ++s) {
            final Series r = series.get(s);
            linePaint.setColor(r.color);

            for (int c = 0; c < r.maxValues.size(); ++c) {
                final float p1 = r.maxValues.get(c);
                final float p2 = r.minValues.get(c);

                // Only the max is checked, because setRange pads both lists together and fills
                // each column in both.
                if (Float.isNaN(p1)) {
                    continue;
                }

                // maxValue maps to tPadding and minValue to tPadding + height. Example: bounds
                // 0–10, height 100 and tPadding 4 put the value 7 at y 34.
                final float y1 = tPadding + height - ((p1 - minValue) / (maxValue - minValue)) * height;
                final float y2 = tPadding + height - ((p2 - minValue) / (maxValue - minValue)) * height;

                // Forcing y2 at least one pixel below y1 keeps a bar visible when min equals max.
                canvas.drawLine(lPadding + c * columnSize + columnSize / 2f, y1,
                        lPadding + c * columnSize + columnSize / 2f, Math.max(y2, y1 + 1), linePaint);
            }
        }
    }

    private static final class Series {
        public String label = "";
        public int color = 0xFF000000;
        public final ArrayList<Float> maxValues = new ArrayList<>();
        public final ArrayList<Float> minValues = new ArrayList<>();
    }

}
