package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weather.app.core.R;

import elrivik.ui.Colors;

/** Color legend graph view. */
public class ColorLegendView extends View {

  /** The given layout orientation of the legend (default: horizontal) */
  private int orientation = LinearLayout.HORIZONTAL;
  /* Property optional "attr" value to reverse the presented color order */
  private boolean reversed = false;

  /* Predefined legend colors */
  private final int[] colors = new int[] {
      Colors.rgb(0.0f, 0.8f, 0.9f),
      Colors.rgb(0.0f, 0.6f, 0.85f),
      Colors.rgb(0.0f, 0.85f, 0.3f),
      Colors.rgb(0.0f, 0.7f, 0.25f),
      Colors.rgb(0.0f, 0.6f, 0.2f),
      Colors.rgb(1.0f, 1.0f, 0.0f),
      Colors.rgb(1.0f, 0.8f, 0.0f),
      Colors.rgb(1.0f, 0.6f, 0.0f),
      Colors.rgb(1.0f, 0.0f, 0.0f),
      Colors.rgb(0.9f, 0.0f, 0.0f),
      Colors.rgb(0.8f, 0.0f, 0.0f),
      Colors.rgb(1.0f, 0.0f, 1.0f),
      Colors.rgb(0.75f, 0.0f, 0.75f)
  };

  private Paint paint; // fill paint for the color cells

  /** Constructor.
   * @param context Current application context.
   */
  public ColorLegendView(Context context) {
    super(context);
    // With null attributes, the field defaults below are kept.
    readAttributes(/* attrs */ null, /* style */ 0);
  }
  /** Constructor.
   * @param context Current application context.
   */
  public ColorLegendView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(attrs, /* style */ 0);
  }
  /** Constructor.
   * @param context Current application context.
   */
  public ColorLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs, defStyleAttr);
  }

  private void readAttributes(AttributeSet attrs, int defStyleAttr) {
    // resolve attributes:
    final TypedArray a = getContext().obtainStyledAttributes( attrs,
        R.styleable.ColorLegendView, defStyleAttr, /* defStyleRes */ 0);
    // Any value other than HORIZONTAL lays the cells out vertically.
    orientation = a.getInt(R.styleable.ColorLegendView_orientation, this.orientation);
    reversed = a.getBoolean(R.styleable.ColorLegendView_reversed, this.reversed);
    a.recycle();
    // init painters:
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
  }

  /* Overridden from super class to draw the legend's color cells. */
  @Override
  protected void onDraw(Canvas c) {
    super.onDraw(c);
    int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    int x0 = getPaddingLeft(), y0 = getPaddingTop();
    // Each cell takes an equal share of the length along the axis and the full extent across it.
    // For example, 260 px across 13 colors gives 20 px cells.
    float sw = (orientation == LinearLayout.HORIZONTAL) ? ((float)w / colors.length) : w;
    float sh = (orientation != LinearLayout.HORIZONTAL) ? ((float)h / colors.length) : h;
    float dx = (orientation == LinearLayout.HORIZONTAL) ? sw : 0;
    float dy = (orientation != LinearLayout.HORIZONTAL) ? sh : 0;
    for (int i = 0; i < colors.length; i++) {
      float x = x0 + i * dx, y = y0 + i * dy;
      float fr = x + sw, fb = y + sh;
      // When reversed, the last color is drawn first.
      int index = !reversed ? i : (this.colors.length - i - 1);
      paint.setColor(this.colors[index]);
      // Neighbouring edges truncate the same float, so cells meet without gaps.
      c.drawRect((int)x, (int)y, (int)fr, (int)fb, this.paint);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Redraws so the cells match the new size.
    invalidate();
  }
}
