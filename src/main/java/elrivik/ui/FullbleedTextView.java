/*
 * Draws its text with one drawText call, fitted to the ink bounds of the glyphs rather than to the
 * font's line height, so no extra space appears above or below. onMeasure takes the glyph bounds,
 * onLayout places a box of that size inside the padded area by gravity, and onDraw draws the text
 * so the glyphs fill that box. Because the text is drawn straight with the view's Paint, the paint
 * color is kept in step with the text colors and drawable state by hand.
 */
package elrivik.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class FullbleedTextView extends AppCompatTextView {
    private Rect textBounds = new Rect();
    private Rect layoutBounds = new Rect();
    private Rect contentBounds = new Rect();

    public FullbleedTextView(Context context) {
        this(context, null);
    }

    public FullbleedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullbleedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        updateTextColor();
    }

    /**
     * Picks the color for the current drawable state, falling back to the default color, and sets
     * it on the Paint that onDraw uses.
     */
    private void updateTextColor() {
        getPaint().setColor(getTextColors().getColorForState(getDrawableState(), getTextColors().getDefaultColor()));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        updateTextColor();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        updateTextColor();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        updateTextColor();
    }

    @Override
    public int getBaseline() {
        // The same y that onDraw uses as the baseline; for example, layoutBounds.bottom 50 with
        // textBounds.bottom 3 gives 47.
        return (layoutBounds.bottom - textBounds.bottom);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The glyph bounds, and with them the size, change with the text, and they are recomputed
        // only in onMeasure.
        requestLayout();
    }

    /**
     * Padding plus glyph bounds; textBounds stays empty until onMeasure fills it.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return getPaddingTop() + getPaddingBottom() + textBounds.height();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return getPaddingLeft() + getPaddingRight() + textBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final CharSequence text = getText();
        // textBounds is relative to the baseline origin, so shifting by its left and bottom puts
        // the glyphs on layoutBounds. For example, textBounds (1, -10, 20, 3) in layoutBounds with
        // left 5 and bottom 50 draws at x 4 with the baseline at 47.
        canvas.drawText(text, 0, text.length(), layoutBounds.left - textBounds.left, layoutBounds.bottom - textBounds.bottom, getPaint());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentBounds.set(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        // Gravity.apply writes into layoutBounds a box the size of textBounds, positioned inside
        // the padded contentBounds.
        Gravity.apply(getGravity(), textBounds.width(), textBounds.height(), contentBounds, layoutBounds);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured on every pass, so the requestLayout in setText is what keeps textBounds
        // current.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);

        final int w = getSuggestedMinimumWidth(), h = getSuggestedMinimumHeight();
        // resolveSizeAndState lets an exact or at-most spec from the parent override the size
        // based on the glyphs.
        setMeasuredDimension(
                resolveSizeAndState(w, widthMeasureSpec, 0),
                resolveSizeAndState(h, heightMeasureSpec, 0));
    }
}
