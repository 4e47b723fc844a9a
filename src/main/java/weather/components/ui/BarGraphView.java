package weather.components.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weather.app.core.R;

import java.util.ArrayList;

import elrivik.util.ListUtils;

/**
 * Draws one or more bar series in shared horizontal slots. The slot count is the length of the
 * longest series, and it is cached in maxBarCount until markDirty() is called.
 */
public class BarGraphView extends View {
  /**
   * When set, vertical grid lines are drawn through the bar centers.
   */
  private boolean showGrid = false;


  /**
   * Stroke width of the vertical grid lines.
   */
  private float gridStrokeWidth = 0;

  /**
   * When positive, this defines the corner radius of bars.
   */
  private float cornerRadius = 0;
  private int barInsetStart = 0;
  private int barInsetEnd = 0;

  private int backgroundColor = 0;
  private int barColor = 0xffffffff, emptyBarColor = 0x33000000;
  private float labelTextSize = 8;
  private float lineWidth = 1;
  private float barSpacing = 4; //padding
  private final Paint backgroundPaint = new Paint();
  private final Paint barPaint = new Paint();
  private final Paint gridPaint = new Paint();
  private final Paint labelPaint = new Paint();
  private final Paint baselinePaint = new Paint();
  private final Paint layerPaint = new Paint();
  private final Paint verticalGridPaint = new Paint(); // Paint for vertical grid lines

  /**
   * Callers that add curves or resize them directly must call markDirty(), or the cached bar count
   * stays stale.
   */
  public final ArrayList<BarCurve> curves = new ArrayList<BarCurve>(); // Renderer data
  private final ArrayList<String> yLabels = new ArrayList<String>();
  public final ArrayList<String> bottomLabels = new ArrayList<String>();
  private boolean dirty = true;
  private int maxBarCount = 0;

  /** The special curve (data series) class. */
  public final class BarCurve {
    /** Curve color. */
    public int color = barColor;
    /** Data points of this curve. */
    public final ArrayList<Float> values = new ArrayList<Float>();
    /** Range min and max limits. */
    public float min = 0, max = 100.0f;
  }

  /** Clears the bar graph. */
  public final void clear() {
    curves.clear();
    markDirty();
  }

  /** Sets the bar value. */
  public final void setPoint(int index, float value) {
    if (curves.size() <= 0) {
      ListUtils.padToSize(curves, 1, new BarCurve());
      markDirty();
    }

    BarCurve curve = curves.get(0);
    // Padding uses 0, which equals the default curve.min, so padded bars draw as empty bars.
    if (index >= curve.values.size()) {
      ListUtils.padToSize(curve.values, index + 1, 0.0f);
      markDirty();
    }

    // Overwriting an existing index leaves the bar count unchanged, so invalidating is enough
    // here.
    curve.values.set(index, value);
    invalidate();
  }

  /** Sets a Y-axis label. */
  public final void setLabel(int index, String label) {
    // Gaps are filled with empty labels. Index 0 is the lowest band of the graph.
    if (index >= yLabels.size()) {
      ListUtils.padToSize(yLabels, index + 1, "");
    }
    yLabels.set(index, label);
    invalidate();
  }

  /**
   * Forces maxBarCount to be recounted on the next draw.
   */
  public final void markDirty() {
    dirty = true;
    invalidate();
  }

  /// CONSTRUCTOR ///
  /** Constructor.
   * @param context  Application context.
   */
  public BarGraphView(Context context) {
    this(context, null, 0);
  }

  /** Constructor. Resolves view layout attributes.
   * @param context  Application context.
   * @param attrs    XML layout view attributes.
   */
  public BarGraphView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /** Constructor.
   * @param context   Application context.
   * @param attrs     XML layout view attributes.
   * @param defStyle  Style signature.
   */
  public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);

    //default init
    labelTextSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        12.0f,
        context.getResources().getDisplayMetrics()
    );
    lineWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        1.0f,
        context.getResources().getDisplayMetrics()
    );
    barSpacing = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4.0f,
        context.getResources().getDisplayMetrics()
    );

    int lineColor = 0x33000000, labelColor = 0x8a000000;

    // Analyze view attributes
    final TypedArray attributes = getContext().getTheme()
        .obtainStyledAttributes(attrs, R.styleable.BarGraphView, defStyle, 0);
    try {
      lineColor = attributes.getColor(R.styleable.BarGraphView_lineColor, lineColor);
      barColor = attributes.getColor(R.styleable.BarGraphView_graphColor, barColor);
      emptyBarColor = attributes.getColor(R.styleable.BarGraphView_emptyBarColor, emptyBarColor);
      backgroundColor = attributes.getColor(R.styleable.BarGraphView_backgroundColor, backgroundColor);
      labelColor = attributes.getColor(R.styleable.BarGraphView_labelColor, labelColor);
      labelTextSize = attributes.getDimension(R.styleable.BarGraphView_labelTextSize, labelTextSize);
      barSpacing = attributes.getDimension(R.styleable.BarGraphView_barSpacing, barSpacing);
      cornerRadius = attributes.getDimension(R.styleable.BarGraphView_cornerRadius, cornerRadius);
      showGrid = attributes.getBoolean(R.styleable.BarGraphView_showGrid, showGrid);
      gridStrokeWidth = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              1.0f,
              context.getResources().getDisplayMetrics()
      );
      gridStrokeWidth = Math.max(1.0f, attributes.getDimension(R.styleable.BarGraphView_gridStrokeWidth, gridStrokeWidth)); // Load stroke width with a default of 1dp, at least 1
      barInsetStart = attributes.getDimensionPixelOffset(R.styleable.BarGraphView_barInsetLeft, barInsetStart);
      barInsetEnd = attributes.getDimensionPixelOffset(R.styleable.BarGraphView_barInsetRight, barInsetEnd);
    } finally {
      // Recycling happens in finally, so the TypedArray is returned even if a lookup throws.
      attributes.recycle();
    }

    // Init grid lines paint attributes
    verticalGridPaint.setStyle(Paint.Style.STROKE);
    verticalGridPaint.setAntiAlias(false); // Disable anti-aliasing for hard edges
    verticalGridPaint.setColor(0x33FFFFFF); // 20% opacity white
    verticalGridPaint.setStrokeWidth(gridStrokeWidth);
    
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(lineWidth);
    gridPaint.setColor(lineColor);
    // This must follow setColor, because setColor replaces the alpha with the color's own alpha.
    gridPaint.setAlpha(128);
    gridPaint.setAntiAlias(true);

    // Init baseline line paint attributes
    baselinePaint.setStyle(Paint.Style.STROKE);
    baselinePaint.setStrokeWidth(lineWidth);
    baselinePaint.setColor(lineColor);
    baselinePaint.setAntiAlias(true);

    // Init graph bar paint attributes
    barPaint.setStyle(Paint.Style.FILL);
    barPaint.setColor(barColor);
    barPaint.setAntiAlias(true);

    // Init text paint attributes
    labelPaint.setTextSize(labelTextSize);
    labelPaint.setStyle(Paint.Style.FILL);
    labelPaint.setColor(labelColor);
    labelPaint.setAntiAlias(true);

    backgroundPaint.setStyle(Paint.Style.FILL);
  }

  /** Returns the label color. */
  public int getLabelColor() {
    return labelPaint.getColor();
  }

  /** Sets the internal color of the point label view.  */
  public void setLabelColor(int lc) {
    labelPaint.setColor(lc);
  }

  /** Overridden 'onDraw' function for super class View. */
  @Override
  protected void onDraw(Canvas c) {
    super.onDraw(c);
    // The bar count is recomputed only after markDirty(). Plain value changes reuse the cached
    // count.
    if (dirty) {
      dirty = false;
      maxBarCount = 0;
      for (int i = 0; i < curves.size(); ++i) {
        maxBarCount = Math.max(maxBarCount, curves.get(i).values.size());
      }
    }
    boolean hasBottomLabels = !bottomLabels.isEmpty();

    //get variables
    final float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    final float height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // Space is reserved for bottom labels: with 12dp text and a 1dp line at density 2, that is
    // (int)(24*1.5) - 2 = 34 px.
    final float graphSize = height -
            (hasBottomLabels ? ((int) (labelTextSize * 1.5) - lineWidth) : 0);
    final float y0 = getPaddingTop(); // top plot origin
    final float x0 = getPaddingLeft(); // left plot origin

    // A color of 0 (fully transparent) skips the background fill.
    if (backgroundColor != 0) {
      backgroundPaint.setColor(backgroundColor);
      c.drawRect(x0, y0, x0 + width, y0 + graphSize, backgroundPaint);
    }

    // Returning here also avoids dividing by a zero bar count below.
    if (maxBarCount <= 0 || curves.isEmpty()) {
      return;
    }

    // Each bar owns an equal slot. For example, 300 px and 6 bars give 50 px slots, and an 8 px
    // spacing leaves 42 px per bar.
    final float barWidth = width / maxBarCount;
    final float maxBarWidth = barWidth - barSpacing;

    // Get YLabels count (Y-wise markings)
    int labelsCount = yLabels.size();
    if (labelsCount > 0) {
      // Y labels split the graph into equal bands counted from the bottom. Each label is
      // right-aligned and vertically centered in its band, under the band's top edge.
      final float fdivider = graphSize / labelsCount;

      //draw labels on RHS
      for (int i = 0; i < labelsCount; ++i) {
        float py = y0 + graphSize - (i + 1) * fdivider;
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(this.yLabels.get(i),
                x0 + width,
                py + (fdivider - labelTextSize) / 2 + (-labelPaint.ascent()), // render below the line
                labelPaint);
      }

      // draw all grid lines
      for (int i = 0; i < labelsCount; ++i) {
        // The line sits on the top edge of each band, snapped to a whole pixel. The bottom edge is
        // covered by the baseline drawn last.
        float py = (int) (y0 + graphSize - (i + 1) * fdivider + lineWidth / 2);
        c.drawLine(x0, py, x0 + width, py, gridPaint);
      }
    }

    // Draw vertical grid lines if enabled
    if (showGrid) {
      for (int i = 0; i < maxBarCount; ++i) {
        float px = x0 + i * barWidth + barWidth / 2;
        c.drawLine(px, y0, px, y0 + graphSize - 1, verticalGridPaint);
      }
    }
    // Draw bars with clipping using layer
    c.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG);
    // Clip to the graph area (without bottom labels)
    c.clipRect(0, y0, getMeasuredWidth(), y0 + graphSize);
    // Bars extend cornerRadius below the graph bottom. The clip set above cuts that part off, so
    // only the top corners look rounded and bars never cover the bottom labels.
    for (int i = 0; i < curves.size(); ++i) {
      for (int j = 0; j < maxBarCount; ++j) {
        BarCurve curve = curves.get(i);
        if (curve.values.size() > j) {
          // Every bar keeps a visible stub. For example, radius 4 and stroke 2 give max(6, 8) = 8
          // px.
          float minBarH = Math.max(cornerRadius + baselinePaint.getStrokeWidth(), baselinePaint.getStrokeWidth() * 4);
          float effectiveBarWidth = maxBarWidth - barInsetStart - barInsetEnd;
          float barHeight = curve.values.get(j);

          // This maps min to the graph bottom and max to the top. For example, with min 0, max 100
          // and a 200 px graph, a value of 25 lands 150 px below y0. Values above max rise past
          // the clip.
          float y = y0 + graphSize - (barHeight - curve.min) / (curve.max - curve.min) * graphSize;
          y = Math.min(y, y0 + graphSize - minBarH);
          float x = x0 + j * barWidth + barSpacing / 2;
          // Only a value exactly equal to curve.min counts as empty.
          boolean isEmpty = barHeight == curve.min;
          float left = x + barInsetStart;
          float right = x + maxBarWidth - barInsetEnd;
          barPaint.setColor(isEmpty ? emptyBarColor : curve.color);
          if (!isEmpty) {
            RectF rect = new RectF(left, y, right, y0 + graphSize + cornerRadius);
            c.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
          } else if (emptyBarColor != 0) {
            float centerX = (left + right) / 2;
            float halfWidth = effectiveBarWidth / 2;
            RectF rect = new RectF(centerX - halfWidth, y, centerX + halfWidth, y0 + graphSize + cornerRadius);
            c.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint);
          }
        }
      }
    }
    // Restoring composites the clipped bar layer back onto the canvas.
    c.restore();

    // draw bottom labels (drawn on top of the bars)
    if (hasBottomLabels) {

      labelPaint.setTextAlign(Paint.Align.CENTER);
      // The baseline is lifted by the descent so descenders stay inside the view.
      float ybase = y0 + height - labelPaint.descent();
      for (int i = 0; i < bottomLabels.size(); i++) {
        float cx = x0 + i * barWidth + barSpacing / 2;
        String label = bottomLabels.get(i);
        float halfWidth = labelPaint.measureText(label) / 2;
        // The label is centered on its bar, then clamped inside the plot width. A label wider than
        // the plot ends up left-aligned.
        float labelCX = (cx + (cx + maxBarWidth)) / 2;
        labelCX = Math.min(labelCX, x0 + width - halfWidth); // try to avoid clipping near the maximum
        labelCX = Math.max(labelCX, x0 + halfWidth); // try to avoid clipping near the minimum
        c.drawText(label, labelCX, ybase, labelPaint);
      }
    }

    // draw baseline line
    float fy = (int) (y0 + graphSize - lineWidth / 2);
    // The baseline is drawn after the bars so it stays on top of them.
    c.drawLine(x0, fy, x0 + width, fy, baselinePaint);
  }

  // set color graph
  public final void setCurveColor(int color) {
    if (this.curves.size() <= 0) {
      ListUtils.padToSize(this.curves, 1, new BarCurve());
      markDirty();
    }
    this.curves.get(0).color = color;
    invalidate();
  }

  // set range
  public final void setCurveRange(float range) {
    if (curves.size() <= 0) {
      ListUtils.padToSize(curves, 1, new BarCurve());
    }
    BarCurve curve = curves.get(0);
    // The range always starts at 0, and range becomes the top value.
    curve.min = 0.0f;
    curve.max = range;
    markDirty();
  }

  /**
   * The new color shows only on the next redraw.
   */
  public void setEmptyBarColor(int emptyBarColor) {
    this.emptyBarColor = emptyBarColor;
  }
}
