/*
 * Stand-in for the gesture-imageview library's GestureImageView: an ImageView the user can zoom, kept simple.
 * Pinching zooms (1x to 4x) about the fingers, a double tap zooms to 2x there or back to 1x, and dragging moves
 * a zoomed image; the image never leaves a gap at the view's edges. At 1x it behaves as a plain ImageView.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    /**
     * Fixed bounds, whereas the library reads min-scale and max-scale from XML attributes; this
     * stub ignores them.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** The zoom laid over the ImageView's own drawing. */
    private final Matrix mZoomMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private float mScale = MIN_SCALE;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(mScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            // A drag stops as soon as the finger lifts, since this stub has no fling, unlike the
            // library.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= MIN_SCALE) {
                    return false;
                }
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }
        });
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
        if (target == MIN_SCALE) {
            mZoomMatrix.reset();
        } else {
            mZoomMatrix.postScale(target / mScale, target / mScale, focusX, focusY);
        }
        mScale = target;
        keepInside();
    }

    /** Moves the zoomed view back so that it still covers the whole view. */
    private void keepInside() {
        mRect.set(0, 0, getWidth(), getHeight());
        mZoomMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mZoomMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed or pinching, the drag is the image's: a ViewPager around it must not page.
        if (mScale > MIN_SCALE || event.getPointerCount() > 1) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(mZoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
