package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger and pinch-zooms it with two, through the view's
 * translation and scale, then forwards each event to the callback.
 */
public class GestureTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    private float lastX, lastY, startSpan, startScale;
    private boolean anchored;

    public GestureTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Where the finger is in the parent, taken before this event moves the view.
        float[] p = unmoved(view, event, 0);
        // Only the first two pointers count for the pinch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(view, event);
                startScale = view.getScaleX();
                // Reset so the next one-finger move anchors again instead of jumping by the
                // distance between the fingers.
                anchored = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On POINTER_UP the count still includes the lifting finger, so no anchor is set
                // here, and the first one-finger MOVE after it only re-anchors.
                anchored = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // The scale is relative to the one at the second finger's landing: 1.0 with a
                    // span growing from 200 to 300 gives 1.5.
                    float scale = startScale * span(view, event) / startSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (anchored) {
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                }
                break;
        }
        if (event.getPointerCount() == 1) {
            // The next delta starts from where the finger is now.
            lastX = p[0];
            lastY = p[1];
            anchored = true;
        }
        callback.onTouch(view, event);
        // Consumes every event so the view keeps receiving the gesture's moves.
        return true;
    }

    /**
     * Pointer i with the view's own translation and scale applied, i.e. where the finger is relative
     * to the view's untransformed place (event coordinates are in the view's own, transformed space).
     */
    private static float[] unmoved(View view, MotionEvent event, int i) {
        float[] p = {event.getX(i), event.getY(i)};
        view.getMatrix().mapPoints(p);
        return p;
    }

    /** Distance between the first two fingers, in the parent's scale. */
    private static float span(View view, MotionEvent event) {
        float[] a = unmoved(view, event, 0), b = unmoved(view, event, 1);
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
