/*
 * A FrameLayout that never measures shorter than its minimum height.
 */
package weather.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VerticalMatchLayout extends FrameLayout {

    public VerticalMatchLayout(Context context) {
        super(context);
    }

    public VerticalMatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMatchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When the parent's height spec holds the layout below its minimum, it is measured again
        // with an exact spec equal to that minimum. Children are measured against that height as
        // well.
        if (getMeasuredHeight() < getMinimumHeight()) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY));
        }
    }

}
