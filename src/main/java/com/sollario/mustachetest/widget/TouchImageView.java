/*
 * Draws a picture through its own Matrix so that it can be zoomed between 1x and 4x and panned.
 * Gesture detectors turn pinches, double taps and drags into changes to that matrix, and each zoom
 * or pan ends in keepInView, which keeps the picture against the view's edges. resetZoom rebuilds
 * the fit-to-view matrix whenever the picture or the view size changes. mZoom tracks the scale
 * relative to that fit, and it decides both whether a drag pans and whether the parent may take
 * the touches.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.sollario.infinitypro.component.concurrent.BitmapWorkerTask;

/**
 * An ImageView whose picture can be zoomed (pinch, or double tap to toggle) and moved when zoomed.
 * A new picture is fitted to the view. While zoomed, the parent (such as a pager) does not take
 * the touches.
 */
public class TouchImageView extends AppCompatImageView {

    public interface ImageSetListener {
        void imageChanged();
    }

    /**
     * Zoom is measured against the fitted size, so 4 means four times the fit-to-view scale, not
     * four times the picture's own pixels.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * This one matrix becomes the image matrix: resetZoom overwrites it, and gestures add scales
     * and translations on top of it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * A value of 1 means fitted; any value above 1 turns on panning and stops the parent from
     * intercepting touches.
     */
    private float mZoom = 1f;
    private ImageSetListener mImageSetListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        // The MATRIX scale type makes the view draw through setImageMatrix, which every zoom and
        // pan here depends on.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector go on to report scrolls and
                // double taps.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap while zoomed goes back to the fit; otherwise it zooms to 2.5x
                // around the tap point.
                if (mZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only while zoomed. The distances are old position minus new position,
                // so they are negated to move the picture with the finger.
                if (mZoom > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap, once confirmed not to be part of a double tap, becomes a normal
                // click.
                return performClick();
            }
        });
    }

    public void setOnImageChangedListener(ImageSetListener listener) {
        mImageSetListener = listener;
    }

    /**
     * Tells the listener when a picture (not a loading placeholder) is set.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable, null included, is refitted and brings the zoom back to 1.
        resetZoom();
        if (mImageSetListener != null && drawable != null && !(drawable instanceof BitmapWorkerTask.AsyncDrawable)) {
            mImageSetListener.imageChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so a resize refits the picture.
        resetZoom();
    }

    /**
     * Fits the whole picture in the view, centred.
     */
    public void resetZoom() {
        final Drawable drawable = getDrawable();
        mZoom = 1f;
        // mZoom is reset before this check, even when no fit can be computed: no drawable, no
        // intrinsic size, or a view not yet measured. mMatrix can be null when the superclass
        // constructor sets an XML src before this class's fields are initialized.
        if (mMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 2000x1000 picture in a 1000x1000 view gives min(0.5, 1.0) = 0.5, so the
        // picture is drawn at 1000x500.
        final float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        // In the same example, the x offset is (1000 - 1000) / 2 = 0 and the y offset is (1000 -
        // 500) / 2 = 250, which centres the picture vertically.
        mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the total zoom to the range 1 to 4, then rescales the factor to what is still
        // allowed. For example, at zoom 3 a pinch factor of 2 becomes 4 / 3.
        final float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        factor = newZoom / mZoom;
        mZoom = newZoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        // Scaling around the focus point can open gaps at the edges, so the picture is realigned
        // afterwards.
        keepInView();
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one covering it.
     */
    private void keepInView() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the picture's bounds through the matrix to find where it is drawn on screen.
        final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Each axis is handled on its own. A picture narrower than the view is centred. A wider
        // one must leave no gap, so a left edge inside the view moves to 0 and a right edge inside
        // the view moves to the view's width.
        if (rect.width() <= getWidth()) {
            // For example, a picture 600 wide with its left edge at 100 in a 1000-wide view gives
            // dx = 200 - 100 = 100.
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, the parent may not intercept touches, so a drag pans the picture
            // instead of scrolling the parent; at zoom 1 the parent may intercept again.
            getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        }
        // Always consumes the event, so the later events of the same gesture keep arriving here.
        return true;
    }
}
