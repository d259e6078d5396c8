package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads, once each, the bitmaps the magic brushes stamp. Brush i (0-based, as the brush list counts) stamps
 * its own thumbnail, the asset brushthumb/b&lt;i+1&gt;.png.
 */
public class BrushResourceManager {
    private static BrushResourceManager instance;
    private final Context context;
    private final SparseArray<Bitmap[]> brushes = new SparseArray<>();

    private BrushResourceManager(Context context) {
        // The application context is kept so that the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so two first calls can't create two instances.
     */
    public static synchronized BrushResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResourceManager(context);
        }
        return instance;
    }

    /** The bitmaps brush i stamps, in turn, along a stroke. */
    public Bitmap[] getBrushResource(int i) {
        Bitmap[] brush = brushes.get(i);
        if (brush == null) {
            try {
                // Brush 0 opens brushthumb/b1.png, brush 1 opens b2.png, and so on.
                InputStream in = context.getAssets().open("brushthumb/b" + (i + 1) + ".png");
                brush = new Bitmap[]{BitmapFactory.decodeStream(in)};
                in.close();
            } catch (IOException e) {
                // A missing asset is an error here, never a null or empty result.
                throw new IllegalStateException("brush " + i + " has no image", e);
            }
            // Only successful loads are cached, and the cache is kept for the manager's lifetime.
            brushes.put(i, brush);
        }
        return brush;
    }
}
