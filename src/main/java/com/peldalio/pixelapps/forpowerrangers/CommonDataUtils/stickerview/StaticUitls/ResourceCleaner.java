package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Releases a closing screen's pictures: every view's background stops referring to the view, and
 * image views drop their drawables, so the bitmaps can be freed.
 */
public class ResourceCleaner {

    /**
     * Call only while the screen is closing, because afterwards its image views show nothing.
     */
    public static void cleanUp(Activity activity) {
        unbind(activity.findViewById(android.R.id.content));
    }

    private static void unbind(View view) {
        if (view.getBackground() != null) {
            // Detaches the drawable's callback, which refers back to the view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The recursion goes as deep as the view tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
        }
    }
}
