/*
 * Draws one or more line series as polylines with round markers on a shared vertical scale, inside
 * the view's padding. Callers fill `curves` through `setPoint` and `setCurveColor`, and each call
 * sets the dirty flag. The next `onDraw` rescans every series once for the longest length and for
 * the lowest and highest non-NaN values, then keeps those results until the data changes again.
 * Points are spread evenly across the width, one slot per index. NaN entries leave gaps in the
 * line.
 */
package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weather.app.core.R;

import java.util.ArrayList;
import java.util.List;

import elrivik.util.ListUtils;

public class CurveGraphView extends View {

  private final Paint gridPaint = new Paint(); // grid paint

  public static final class CurveSeries {
    public String name = ""; // Curve labels
    public int color = 0xff000000; // Curve colors
    public final ArrayList<Float> values = new ArrayList<Float>(); // Actual data points
  }

  public final ArrayList<CurveSeries> curves = new ArrayList<CurveSeries>(); // Renderer
  private final Paint linePaint = new Paint();
  private final Paint dotPaint = new Paint();
  private final Paint clearPaint = new Paint();
  private float pointRadius = 8.0f; // point radius with default value
  private boolean showGrid = false; // grid toggle
  private boolean dirty = true;

  /** Default constructor. */
  public CurveGraphView(Context context) {
    this(context, null, 0);
  }

  /** Constructor with view attributes. */
  public CurveGraphView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /** Constructor with view attributes. */
  public CurveGraphView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = this.getContext().obtainStyledAttributes(attrs,
      R.styleable.CurveGraphView, defStyle, 0);
    float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
    float gridWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    try {
      lineWidth = a.getDimension(R.styleable.CurveGraphView_lineWidth, lineWidth);
      // With no attribute set, the default diameter of 16 px is halved back to the 8 px radius.
      pointRadius = a.getDimension(R.styleable.CurveGraphView_pointDiameter, pointRadius * 2) / 2; // The attribute gives the diameter
      showGrid = a.getBoolean(R.styleable.CurveGraphView_showGrid, showGrid); // Read grid visibility from XML
      gridWidth = a.getDimension(R.styleable.CurveGraphView_gridStrokeWidth, gridWidth); // Read grid stroke width from XML
      // Ensure grid stroke width is at least 1
      gridWidth = Math.max(1.0f, gridWidth);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      a.recycle();
    }

    setWillNotDraw(false);
    // A software layer draws the view into its own bitmap, so the CLEAR paint used for hollow
    // markers leaves transparent pixels inside this view.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setAntiAlias(true);
    linePaint.setStrokeWidth(lineWidth);
    dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    dotPaint.setStrokeWidth(lineWidth);
    dotPaint.setAntiAlias(true);
    clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    clearPaint.setStrokeWidth(lineWidth);
    clearPaint.setAntiAlias(true);
    // CLEAR makes this paint erase whatever lies under its shape, including line segments already
    // drawn.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    // Setup grid paint
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setAntiAlias(false);
    gridPaint.setColor(0x33FFFFFF); // 20% opacity white
    gridPaint.setStrokeWidth(gridWidth);
  }

  // value changed, set dirty flag
  public final void markDirty() {
    dirty = true;
    invalidate();
  }

  public final void setCurveColor(int index, int color) {
    while (index >= curves.size()) {
      curves.add(new CurveSeries());
    }
    CurveSeries curve = curves.get(index);
    curve.color = color;
    markDirty();
  }

  /**
   * Missing series are created as needed, and missing points are padded with NaN, so `setPoint(2,
   * 5, v)` on an empty graph creates three series, and the third holds five gaps followed by v.
   */
  public final void setPoint(int iCur, int iP, float v) {
    while (iCur >= curves.size()) {
      curves.add(new CurveSeries());
    }
    CurveSeries s = curves.get(iCur);
    if (iP >= s.values.size()) {
      // New points are padded with NaN, so skipped points leave gaps.
      ListUtils.padToSize(s.values, iP + 1, Float.NaN);
    }
    s.values.set(iP, v);
    markDirty();
  }

  // curves display-related settings
  private int maxPointCount = 0; // Number of data points of the longest curve
  private float maxValue = Float.NEGATIVE_INFINITY; // Value range shown by the graph
  private float minValue = Float.POSITIVE_INFINITY;
  private float rangePadding = 5.0f; // minimum half range around the middle value

  // Overridden 'onDraw' method 
  @Override
  protected void onDraw(Canvas canvas) {
    // The range is recomputed only after a data change, and NaN values are skipped so they never
    // affect min or max.
    if (dirty) {
      dirty = false;
      maxPointCount = 0;
      maxValue = Float.NEGATIVE_INFINITY;
      minValue = Float.POSITIVE_INFINITY;
      for (int iCur = 0; iCur < curves.size(); ++iCur) {
        CurveSeries series = curves.get(iCur);
        for (int i = 0; i < series.values.size(); ++i) {
          float value = series.values.get(i);
          if (!Float.isNaN(value)) {
            maxValue = Math.max(value, maxValue);
            minValue = Math.min(value, minValue);
          }
        }
        int step = series.values.size();
        maxPointCount = Math.max(maxPointCount, step);
      }
      // The range is widened to at least rangePadding on each side of its middle. Values 10 to 12
      // give a middle of 11 and are shown from 6 to 16. Values 0 to 20 already span more than that
      // and stay as they are.
      float middleValue = (maxValue + minValue) / 2.0f;
      float newMax = middleValue + rangePadding;
      float newMin = middleValue - rangePadding;
      maxValue = Math.max(maxValue, newMax);
      minValue = Math.min(minValue, newMin);
    }
    // define the visible graph area:
    float width = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    // Stroke width and marker radius are reserved at the top and bottom so markers at the extreme
    // values are not cut off at the edges.
    float height = getMeasuredHeight() - 2*linePaint.getStrokeWidth() - getPaddingBottom() - getPaddingTop() - 2*pointRadius;
    float plotLeft = getPaddingLeft(), plotTop = linePaint.getStrokeWidth() + getPaddingTop() + pointRadius;

    // prepare data range
    float range = maxValue - minValue;
    // Each point owns a slot of this width. With a width of 300 and 3 points, the slot is 100, and
    // points sit at 50, 150 and 250 from plotLeft.
    float step = width / maxPointCount;
    // When no series holds a non-NaN value, min and max stay infinite, the padded range becomes
    // NaN, and nothing is drawn.
    if (Float.isInfinite(range) || Float.isNaN(range)) { return; }

    // Draw vertical gridlines if enabled
    if (showGrid) {
      for (int i = 0; i < maxPointCount; i++) {
        float x = plotLeft + (i * step) + (step / 2); // Align gridline with data point
        // The grid lines span the whole view height, ignoring padding, unlike the data area.
        canvas.drawLine(x, 0, x, getMeasuredHeight() - 1, gridPaint); // Draw vertical gridline
      }
    }

    // iterate all curves:
    for (int iCur = 0; iCur < curves.size(); ++iCur) {
      CurveSeries s = curves.get(iCur);
      linePaint.setColor(s.color);
      dotPaint.setColor(s.color);

      // collect all points
      List<PointF> points = new ArrayList<PointF>();
      for (int i = 0; i < s.values.size(); ++i) {
        Float value = s.values.get(i);
        float y = Float.NaN;
        if (!Float.isNaN(value)) {
          // minValue maps to the bottom of the data area at plotTop + height, and maxValue maps to
          // plotTop.
          y = plotTop + height - ((value - minValue) / (maxValue - minValue)) * height;
        }
        float x = plotLeft + (i * step) + (step / 2); // Align data point with gridline
        points.add(new PointF(x, y));
      }

      // draw the curve
      for (int i = 0; i < points.size() - 1; ++i) {
        PointF p1 = points.get(i), p2 = points.get(i + 1);
        if (!Float.isNaN(p1.y) && !Float.isNaN(p2.y)) {
          canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
        }
      }

      // draw the data points
      if (pointRadius > 0) {
        for (int i = 0; i < points.size(); ++i) {
          PointF p = points.get(i);
          if (!Float.isNaN(p.y)) {
            // Even-indexed series get hollow markers. The clear circle first erases the lines
            // under it, then the stroked circle draws the ring. Odd-indexed series get filled
            // dots.
            if (iCur % 2 == 0) {
              canvas.drawCircle(p.x, p.y, pointRadius, clearPaint);
              canvas.drawCircle(p.x, p.y, pointRadius, linePaint);
            } else {
              canvas.drawCircle(p.x, p.y, pointRadius, dotPaint);
            }
          }
        }
      }
    }
  }
}
