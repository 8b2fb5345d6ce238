/*
 * setMax and setProgress only store the value and ask for a redraw; all the work happens in
 * onDraw. onDraw clamps progress, takes an integer percent and lays out, left to right, the
 * reached bar, the text and the unreached bar. The bar's width leaves room for the text and two
 * gaps, so the number still fits after a full bar. Sizes scale with screen density: reached bar 2,
 * unreached bar 1 and gap 3, each times the density, with text at 10 times the scaled density.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal progress bar with its percentage written where the filled part ends: the
 * filled part left of the number, the rest right of it.
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.parseColor("#3498DB");
    private static final int UNREACHED_COLOR = Color.parseColor("#CCCCCC");

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float reachedHeight;
    private final float unreachedHeight;
    private final float textOffset;
    /**
     * The bar starts at 0 of 100.
     */
    private int max = 100;
    private int progress = 0;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        reachedHeight = 2 * density;
        unreachedHeight = density;
        textOffset = 3 * density;
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(10 * scaledDensity);
    }

    /**
     * A maximum of 0 or less shows the bar empty at 0%.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Values outside 0..max are drawn as 0 or max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text height runs from ascent to descent; the content height is the taller of the text
        // and the reached bar.
        float textHeight = textPaint.descent() - textPaint.ascent();
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + Math.max(textHeight, reachedHeight));
        // The width is whatever the parent offers; only the height is computed.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int percent = 0;
        if (max > 0) {
            // Example: max 200 and progress 150 give 150*100/200 = 75. Progress 250 is clamped to
            // 200, giving 100. Division truncates, so 1 of 3 shows 33%.
            percent = Math.max(0, Math.min(max, progress)) * 100 / max;
        }
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);

        float left = getPaddingLeft();
        // The text and both gaps are subtracted first. Example: width 300 with no padding, text 20
        // wide and gaps of 6 leave 268, so 75% ends the reached part at 201.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textOffset;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The floor of 0 keeps the reached part from running backwards when the view is narrower
        // than the text.
        float reachedEnd = left + Math.max(0, barWidth) * percent / 100f;

        if (percent > 0) {
            canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
        }
        // At 0% the text starts at the left edge with no gap before it.
        float textStart = percent > 0 ? reachedEnd + textOffset : left;
        // ascent is negative, so subtracting half of descent plus ascent puts the baseline where
        // the text's middle sits on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        float right = getWidth() - getPaddingRight();
        // The unreached bar is drawn only if space is left after the text.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, unreachedPaint);
        }
    }
}
