package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that a {@link GestureTouchListener} handles, after the view was moved.
 */
public interface TouchCallback {
    /**
     * It cannot stop the gesture, because the listener consumes the event whatever this does.
     */
    void onTouch(View view, MotionEvent event);
}
