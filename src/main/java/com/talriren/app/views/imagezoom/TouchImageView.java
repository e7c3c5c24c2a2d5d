/*
 * Keeps one Matrix as the only record of where the image is drawn. Pinches and drags post changes
 * onto it. setZoom rebuilds it from a fit-centre base. applyMatrix shifts it into bounds before
 * showing it. zoom holds the scale relative to the fitted image and decides whether drags move the
 * image and whether the parent may intercept touches. A new drawable resets zoom to 1; a new size
 * keeps zoom but fits and centres the image again.
 */
package com.talriren.app.views.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that zooms: the image starts fitted (zoom 1), pinch scales it between 1x and 4x,
 * double tap switches between 1x and 2.5x, and a zoomed image can be dragged. While zoomed the
 * parent (a ViewPager) does not take the touches.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom and posts only the ratio to the old one. At zoom 3, a factor
                // of 2 targets 6, which is clamped to 4, so 4/3 is posted and the matrix never
                // passes the limit.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector go on to report scrolls and double
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to fit. At fit it jumps to 2.5x about the view
                // centre, not about the tap point.
                setZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1f) return false;
                // distanceX and distanceY are the previous position minus the new one, so they are
                // negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Fits the image in the view, then scales it by the given factor about the centre (1 = fitted).
     */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Without a drawable, a laid-out size or an intrinsic size there is nothing to fit. The
        // clamped zoom is still stored, and onSizeChanged applies it once the view has a size.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER scales the whole drawable to fit inside the view, keeping its aspect ratio, and
        // centres it; this is zoom 1.
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        imageMatrix.postScale(zoom, zoom, width / 2f, height / 2f);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The detectors are assigned only after the superclass constructor, which may already set
        // a drawable, so this check skips the reset during construction.
        if (gestureDetector != null) setZoom(1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the zoom but fits and centres the image for the new size, so any pan offset is
        // lost.
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The scale detector runs first, so a drag handled on the
        // same event already sees the updated zoom.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may intercept only at fit with one finger. A swipe then pages, while a
            // pinch, or any drag while zoomed, stays with this view. The flag is sent on every
            // event, so it follows zoom changes.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        }
        // Consuming every event, the first down included, keeps the rest of each gesture coming to
        // this view.
        return true;
    }

    /**
     * Keeps the image covering the view where it is larger than the view and centred where it is
     * smaller, then shows the matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Maps the drawable's own bounds through the matrix to find where the image lands in
            // view coordinates.
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageMatrix.mapRect(bounds);
            imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, int size) {
        float length = end - start;
        // An image no longer than the view is centred. A length of 600 in a size of 1000, starting
        // at 50, gives 200 - 50 = 150, which moves its start to 200.
        if (length <= size) return (size - length) / 2 - start;
        // A longer image only closes a gap at one edge; a gap cannot open at both ends while it is
        // longer than the view.
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
