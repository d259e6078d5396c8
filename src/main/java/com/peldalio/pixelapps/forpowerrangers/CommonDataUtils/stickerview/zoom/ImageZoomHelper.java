package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets the user pinch-zoom (two fingers) and drag (one finger) the picture of an ImageView. The picture is
 * first fitted centred in the view (the base matrix); the user's zoom and pan sit on top of it.
 */
public class ImageZoomHelper implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix(), userMatrix = new Matrix(), drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY, lastSpan;

    public ImageZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        // MATRIX is the only scale type under which setImageMatrix is used for drawing; any other
        // type would ignore the base and user matrices.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // Before the first layout the view's width and height are 0, so update() can't fit the
        // picture. Fitting again on each layout change covers that and later resizes.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                update();
            }
        });
    }

    /** How the picture is first fitted: CENTER_INSIDE never enlarges it, any other type fits it to the view. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Drops the user's zoom and pan. */
    public void reset() {
        userMatrix.reset();
        apply();
    }

    /** Fits the current picture to the current view size again, keeping the user's zoom and pan. */
    public void update() {
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        // With no drawable, a drawable with no intrinsic size, or an unmeasured view, the base
        // matrix stays identity. The picture is then drawn at its own size from the top-left
        // corner.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // Example: a 1000x500 view and a 400x400 drawable give min(2.5, 1.25) = 1.25. The
            // picture is drawn at 500x500 and shifted by (250, 0) to centre it.
            float scale = Math.min(vw / dw, vh / dh);
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        apply();
    }

    private void apply() {
        // The base fit comes first and the user matrix is post-concatenated, so zoom pivots and
        // pans are in view pixels, not drawable pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // During ACTION_POINTER_UP the lifted finger is still counted, so a count of 2 means
        // exactly one finger remains.
        if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
            // One finger stays: the drag goes on from where that finger is.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
        } else if (event.getPointerCount() > 1) {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
            if (action == MotionEvent.ACTION_MOVE) {
                // The picture scales about the current midpoint, and then pans by how far the
                // midpoint moved since the last event.
                userMatrix.postScale(span / lastSpan, span / lastSpan, midX, midY);
                userMatrix.postTranslate(midX - lastX, midY - lastY);
                apply();
            }
            lastSpan = span;
            lastX = midX;
            lastY = midY;
        } else {
            // ACTION_DOWN only records the start point; only moves shift the picture.
            if (action == MotionEvent.ACTION_MOVE) {
                userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                apply();
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the rest of the gesture
        // coming to this listener.
        return true;
    }
}
