/*
 * Draws a number of equal filled dots, set by setRating, centered horizontally and resting on the
 * bottom edge of the view. Dots have a 3 dp radius and are separated by gaps of one radius.
 */
package weather.components.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RatingDotView extends View {

    private final Paint paint = new Paint();
    private int rating = 0;
    /**
     * The dot radius, fixed at 3 dp.
     */
    private float dotRadius;

    public RatingDotView(Context context) {
        this(context, null, 0);
    }

    public RatingDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // rating dots of diameter 2r plus (rating - 1) gaps of r. Example: rating 3 with r = 3
        // gives 18 + 6 = 24 pixels.
        final float totalWidth = (rating * dotRadius * 2f) + (Math.max(0, rating - 1) * dotRadius);
        // Left edge of the row, chosen so the row is centered in the view.
        final float x = (getMeasuredWidth() - totalWidth) / 2f;
        // Dot centers sit one radius above the bottom, so the dots touch the bottom edge.
        final float y = getMeasuredHeight() - dotRadius;

        for (int i = 0; i < rating; ++i) {
            // The center of dot i is x + r + 3r * i, one diameter plus one gap per step.
            canvas.drawCircle(x + dotRadius + (i * dotRadius * 2f) + (i * dotRadius), y, dotRadius, paint);
        }
    }

    /**
     * No range check is made; a rating of zero or less draws no dots.
     */
    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }
}
