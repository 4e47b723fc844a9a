/*
 * Shows a row of dots for a ViewPager, one per adapter page, and animates them as the user
 * scrolls. The pager is looked up by the id from the `pager` attribute when the view is attached,
 * and the view registers a scroll listener on it. Each scroll callback stores the left visible
 * page and the scroll offset, then redraws. The view requests a new layout only when the page
 * count changes, because `onMeasure` derives the width from that count. `onDraw` enlarges the two
 * visible dots and blends their colors in proportion to the offset. Detaching unregisters the
 * listener.
 */
package weather.components.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.weather.app.core.R;

public class PageDotsView extends View {
  private int dotRadius = 1;

  private int dotSpacing = 0; // spacing between dot centers

  private int activeColor = 0xffffffff;
  private int inactiveColor = 0x40ffffff;

  private final Paint dotPaint = new Paint(); //cache for graph painter

  private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

  private int pagerId = 0; // defined id for pager widget
  private ViewPager pager = null;

  // Main Page listener
  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public final void onPageSelected(int position) {}
    @Override
    public final void onPageScrollStateChanged(int state) {}
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      updatePageState(pager, position, positionOffset);
    }
  };

  private int pageCount = 0;
  private int currentPage = 0; // Note: Not exactly the *current* page, but the left of the two pages visible
  private float pageOffset = 0; // 0 - 1, 0 = only left, 1 = only right
  private final float selectedScale = 0.25f; // Scale to zoom the "selected" page
  
  public PageDotsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setWillNotDraw(false);
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageDotsView, defStyle, 0);
    try {
      activeColor = a.getColor(R.styleable.PageDotsView_dotColor, 0xFFFFFFFF);
      inactiveColor = a.getColor(R.styleable.PageDotsView_secondaryColor, 0x40FFFFFF);
      // The attribute gives a diameter, which is halved into the radius. The default of 1 gives 2
      // / 2 = 1.
      dotRadius = a.getDimensionPixelSize(R.styleable.PageDotsView_dotRadius, dotRadius * 2) / 2;
      // The center-to-center distance is the diameter times (1 + multiplier). A radius of 4 with
      // the default multiplier of 1 gives 8 + 8 = 16 px.
      dotSpacing = (int)(dotRadius*2 + dotRadius*2*a.getFloat(R.styleable.PageDotsView_dotSpacingMultiplier,1));
      dotPaint.setAntiAlias(true);
      dotPaint.setStyle(Paint.Style.FILL);
      pagerId = a.getResourceId(R.styleable.PageDotsView_pager, pagerId);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      a.recycle();
    }
  }

  public PageDotsView(Context c, AttributeSet attrs) {
    this(c, attrs, 0);
  }

  public PageDotsView(Context context) {
    this(context,null);
  }

  /**
   * Refreshes the dots of the page indicator view. 
   */
  private void updatePageState(ViewPager pager, int position, float positionOffset) {
    int oldCount = this.pageCount;
    // one dot per page of the pager's adapter
    this.pageCount = (isInEditMode() ? 3 : (pager.getAdapter() != null ? pager.getAdapter().getCount() : 0));
    this.currentPage = position;
    this.pageOffset = positionOffset;
    // The measured width depends on the page count, so a new layout is requested only when the
    // count changes, and a redraw alone is enough otherwise.
    if (oldCount != this.pageCount) {
      requestLayout();
    }
    invalidate(); // Re-draw if position/offset changed
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The search starts at the root so the pager can sit anywhere in the same hierarchy. If the id
    // does not resolve to a ViewPager, attaching fails with an exception.
    View targetView = getRootView().findViewById(pagerId);
    this.pager = (targetView instanceof ViewPager ? (ViewPager)targetView : null);
    if (pager != null) {
      updatePageState(pager, pager.getCurrentItem(), 0);
      pager.addOnPageChangeListener(this.pageListener);
    }
    else {
      throw new UnsupportedOperationException("Attribute pager does not specify a ViewPager");
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Resetting the count and removing the listener keep a detached view from holding the pager or
    // reacting to its scrolling.
    this.pageCount = 0;
    if (this.pager != null) {
      this.pager.removeOnPageChangeListener(this.pageListener);
      this.pager = null;
    }
    super.onDetachedFromWindow();
  }

  // Draw the page dots centered horizontally in the available area
  @Override
  protected void onDraw(Canvas c) {
    int paddingYTop = getPaddingTop();
    int availableW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int availableH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    
    if (pageCount > 0) {
      // Centers the row, keeping two radii of space on each side for enlarged dots. With an
      // available width of 100, a radius of 4, spacing of 16 and 3 pages, this gives 26, and the
      // dots are centered at 34, 50 and 66.
      float minCX = (availableW - dotRadius * 4 - dotSpacing * (pageCount - 1)) / 2.0f;
      float cY = paddingYTop + (availableH / 2);
      for (int i = 0; i < pageCount; i++) {
        float f = 0.0f;
        float cX = minCX + dotRadius*2 + dotSpacing * i;
        float rad;
        // Enlarge the dots of the two visible pages according to the scroll offset
        if (i == this.currentPage) {
          f = 1.0f - pageOffset;
          rad = dotRadius + (f * selectedScale * dotRadius);
        }
        else if (i == this.currentPage +1) {
          f = this.pageOffset;
          rad = dotRadius + (f * selectedScale * dotRadius);
        }
        else {
          rad = dotRadius;
        }
        // Color depending of offset
        int color = ((Integer)colorEvaluator.evaluate(f, this.inactiveColor, this.activeColor)).intValue();
        dotPaint.setColor(color);
        // Draw circle at appropriate position and radius
        c.drawCircle(cX, cY, rad, this.dotPaint);
      }
    }
  }

  @Override
  protected void onMeasure(int wWidth, int wHeight) {
    // The width matches the span that `onDraw` centers: the dot centers plus two radii on each
    // side.
    int w = getPaddingLeft() + getPaddingRight() + dotRadius*4 + dotSpacing * (pageCount - 1);
    // The height fits one fully enlarged dot, with a diameter of 2r × (1 + selectedScale).
    int h = getPaddingBottom() + getPaddingTop() + (int) (dotRadius * (1 + selectedScale) * 2);
    setMeasuredDimension(resolveSize(w, wWidth), resolveSize(h, wHeight));
    invalidate();
  }
}
