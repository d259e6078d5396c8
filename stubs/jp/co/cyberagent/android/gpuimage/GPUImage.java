package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage, whose OpenGL rendering Robolectric lacks: the set filter is applied to
 * the set image on the CPU.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        // An unset filter throws here, unlike GPUImage's identity default.
        return filter.apply(image);
    }
}
