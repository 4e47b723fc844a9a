/*
 * Shows the part of a bitmap that falls inside a visible region, scaled to cover the view. The
 * caller passes the bitmap together with two rectangles in a shared coordinate space: the extent
 * the whole bitmap covers, and the region currently panned into view. Passing the source triggers
 * a layout. onLayout then works out a cover-fit scale and centering offset into fitRect, and
 * onDraw turns the visible region into a pixel crop of the bitmap and draws it with that scale. A
 * color matrix and bitmap filtering can be set on the bitmap paint at any time.
 */
package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weather.forecast.app.R;

public class RadarView extends View {

    private final Paint bitmapPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint clearPaint = new Paint();
    private Bitmap bitmap;
    /**
     * Whether bitmap scaling uses filtering; read from styleable index 0 and later changeable
     * through setDisplayFilter.
     */
    private boolean filterBitmap = true;
    /**
     * The area the whole bitmap covers, in the caller's coordinates.
     */
    private final RectF sourceRect = new RectF();
    /**
     * The sub-area to show, in the same coordinates as sourceRect.
     */
    private final RectF visibleRect = new RectF();
    /**
     * Not a real rectangle: left and top hold the drawing offset, while right and bottom both hold
     * the scale factor (see onLayout).
     */
    private final RectF fitRect = new RectF();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.RadarView, 0, 0);

        try {
            filterBitmap = attributes.getBoolean(0, filterBitmap);
        } finally {
            attributes.recycle();
        }

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setFilterBitmap(filterBitmap);
        setWillNotDraw(false);
        // The view is redrawn from the bitmap each time instead of being kept in a drawing cache.
        setWillNotCacheDrawing(true);
    }

    /**
     * Copies scale (the bitmap's full extent) and pan (the visible part) into the view's own
     * rectangles. A null bitmap clears the image and leaves the old rectangles in place.
     */
    public final void setSource(final Bitmap bitmap, RectF scale, RectF pan) {
        this.bitmap = bitmap;

        if (bitmap != null) {
            this.sourceRect.set(scale);
            this.visibleRect.set(pan);
        }

        // Requests layout so that onLayout recomputes fitRect for the new crop before the next
        // draw.
        requestLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null && isShown()) {

            // The visible share of the source extent on each axis; for example 0.5 when half the
            // width is visible.
            final float srcWidth = this.visibleRect.width() / this.sourceRect.width();
            final float srcHeight = this.visibleRect.height() / this.sourceRect.height();

            final float sx = srcWidth * this.bitmap.getWidth();
            final float sy = srcHeight * this.bitmap.getHeight();

            final float ax = (this.visibleRect.left - this.sourceRect.left) / this.sourceRect.width() * this.bitmap.getWidth();
            // The vertical offset is measured down from sourceRect.bottom, so larger y values in
            // the caller's space lie higher in the image. Example: a 200x200 bitmap with source
            // (0,0,100,100) and visible (25,10,75,60) gives ax 50, ay 80 and sx = sy = 100, so the
            // crop is (50,80,150,180).
            final float ay = (this.sourceRect.bottom - this.visibleRect.bottom) / this.sourceRect.height() * this.bitmap.getHeight();

            // The crop is rounded to whole bitmap pixels, while the destination below stays
            // fractional.
            srcRect.set(Math.round(ax), Math.round(ay), Math.round(ax + sx), Math.round(ay + sy));

            // The destination starts at the fit offset, and its size is the crop size times the
            // scale stored in fitRect.right and fitRect.bottom.
            dstRect.set(fitRect.left,
                    fitRect.top,
                    fitRect.left + sx * fitRect.right,
                    fitRect.top + sy * fitRect.bottom);

            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (this.bitmap != null) {
            final Bitmap bitmap = this.bitmap;
            final RectF sourceRect = this.sourceRect;
            final RectF visibleRect = this.visibleRect;
            final RectF fitRect = this.fitRect;

            // These are the visible crop's dimensions in bitmap pixels, matching sx and sy in
            // onDraw.
            final float srcWidth = (visibleRect.width() / sourceRect.width()) * bitmap.getWidth();
            final float srcHeight = (visibleRect.height() / sourceRect.height()) * bitmap.getHeight();
            final float targetWidth = (float) right - (float) left;
            final float targetHeight = (float) bottom - (float) top;

            // The larger of the two ratios makes the crop cover the whole view, with any overflow
            // cropped. Example: a 400x300 view and a 100x100 crop give a scale of 4, with offsets
            // of 0 horizontally and -50 vertically, which centers the image and crops 50 pixels
            // top and bottom.
            float scale = Math.max(
                    targetWidth / srcWidth,
                    targetHeight / srcHeight
            );

            // left/top hold the offset, right/bottom hold the scale factor
            fitRect.set(
                    (targetWidth - srcWidth* scale) / 2.0f,
                    (targetHeight - srcHeight * scale) / 2.0f,
                    scale, scale);
        }

        // Redraws after every layout so the new fit is used even when the bounds did not change.
        invalidate();
    }

    /**
     * Reused on each draw instead of being allocated per frame.
     */
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    /**
     * Wraps the matrix in a new color filter on the bitmap paint. The change shows up the next
     * time the view draws.
     */
    public void setColorMatrixFilter(ColorMatrix colorMatrix) {
        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Turns bitmap filtering on or off for later draws; no redraw is requested here.
     */
    public void setDisplayFilter(boolean filterBitmap) {
        this.filterBitmap = filterBitmap;
        bitmapPaint.setFilterBitmap(filterBitmap);
    }
}
