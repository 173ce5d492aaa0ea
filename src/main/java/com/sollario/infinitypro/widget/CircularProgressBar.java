/*
 * Draws a progress ring inside the view's padded area. onDraw centres the largest square that fits
 * and insets it by half the stroke width, so the stroke stays inside. The progress arc is drawn
 * clockwise from 12 o'clock, and the rest of the circle at a quarter of the colour's alpha. Each
 * setter updates a paint or a value and calls invalidate. Call setMax before setProgress: progress
 * is clamped against the max in force at that moment.
 */
package com.sollario.infinitypro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max. The rest of the ring
 * (the remaining part) is drawn faintly when setShowRemaining(true).
 */
public class CircularProgressBar extends View {

    /**
     * Both paints share stroke width and colour; only the alpha differs.
     */
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRemainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Never below 1, so the sweep calculation never divides by zero.
     */
    private int mMax = 100;
    private float mProgress = 0;
    private boolean mShowRemaining = true;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mRemainingPaint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels, truncated to whole pixels; a density of 2.5 gives 10.
        setStrokeWidth((int) (4 * getResources().getDisplayMetrics().density));
        setProgressColor(Color.DKGRAY);
    }

    public void setStrokeWidth(int strokeWidth) {
        mProgressPaint.setStrokeWidth(strokeWidth);
        mRemainingPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setShowRemaining(boolean showRemaining) {
        mShowRemaining = showRemaining;
        invalidate();
    }

    /**
     * The ring's colour; the remaining part uses it faintly.
     */
    public void setProgressColor(int colour) {
        mProgressPaint.setColor(colour);
        mRemainingPaint.setColor(colour);
        // Integer division; an opaque colour's alpha 255 gives 63.
        mRemainingPaint.setAlpha(Color.alpha(colour) / 4);
        invalidate();
    }

    public void setMax(int max) {
        // Existing progress is not re-clamped, so lowering max can leave progress above it until
        // the next setProgress.
        mMax = Math.max(1, max);
        invalidate();
    }

    /**
     * Also the "progress" property that ObjectAnimator animates.
     */
    public void setProgress(float progress) {
        // Clamped to 0..mMax; with max 50, setProgress(80) stores 50 and setProgress(-5) stores 0.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    /**
     * ObjectAnimator reads this getter when an animation is given only an end value.
     */
    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float inset = mProgressPaint.getStrokeWidth() / 2f;
        // For a 200x100 view with no padding and a 10px stroke, size is 100, left 50 and top 0,
        // which gives bounds 55,5 to 145,95.
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // For example, progress 25 of 100 gives a 90-degree sweep.
        final float sweep = 360f * mProgress / mMax;
        if (mShowRemaining) {
            // Starts where the progress arc ends and covers the rest of the circle; it is drawn
            // first, so the progress arc paints over it.
            canvas.drawArc(mBounds, -90f + sweep, 360f - sweep, false, mRemainingPaint);
        }
        canvas.drawArc(mBounds, -90f, sweep, false, mProgressPaint);
    }
}
