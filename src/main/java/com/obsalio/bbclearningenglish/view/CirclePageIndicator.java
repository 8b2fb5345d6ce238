/*
 * setViewPager stores the pager, reads its current page and adds a listener that updates
 * currentPage and redraws. The page count is read from the pager's adapter on every measure and
 * draw. onMeasure sizes the view for at least one dot; onDraw centres the row inside the padding
 * and fills the dot of the current page. Sizes scale with screen density: radius 4, gap 8 and
 * stroke width 1, each times the density.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, centred; the dot of the page on show is filled
 * and the others are rings.
 */
public class CirclePageIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    /**
     * null until setViewPager is called; until then the page count is 0 and nothing is drawn.
     */
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * Follows the pager's page changes from now on, starting at its current page.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection moves the filled dot and asks for a redraw.
                currentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int getPageCount() {
        // A pager with no adapter yet counts as zero pages.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space for one dot is kept even with no pages. Example at density 2 with three pages and
        // no padding: width 3*16 + 2*16 + 2 = 82, height 16 + 2 = 18.
        int count = Math.max(getPageCount(), 1);
        // One full stroke width is added because a ring's stroke is centred on the outline, so
        // half of it spills past the circle on each side.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * spacing + strokePaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        // The row is centred within the padding. Example: 100 pixels available and a row of 80 put
        // the first dot's left edge at 10.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Centres step by one diameter plus the gap: with radius 8 and gap 16 they fall at
            // left+8, left+40 and left+72.
            float centerX = left + radius + i * (2 * radius + spacing);
            // A currentPage outside 0..count-1 leaves every dot as a ring.
            canvas.drawCircle(centerX, centerY, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
