package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's lookup filter, computed on the CPU (Robolectric has no OpenGL). The
 * lookup bitmap is the standard 512x512 colour table (any size works): an 8x8 grid of 64x64
 * tiles; a pixel's blue picks the tile (blended between the two nearest), red the x and green the
 * y within it. Alpha is kept.
 */
public class GPUImageLookupFilter {
    private Bitmap lookup;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }

    Bitmap apply(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight(), lw = lookup.getWidth(), lh = lookup.getHeight();
        int[] px = new int[w * h], lut = new int[lw * lh];
        source.getPixels(px, 0, w, 0, 0, w, h);
        lookup.getPixels(lut, 0, lw, 0, 0, lw, lh);
        float tw = lw / 8f, th = lh / 8f;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float r = Color.red(c) / 255f, g = Color.green(c) / 255f, blue = Color.blue(c) * 63f / 255f;
            int lo = (int) blue, hi = Math.min(63, lo + 1);
            float f = blue - lo;
            // Takes the nearest table pixel, while GPUImage's shader samples the table bilinearly,
            // so colours can differ slightly.
            int c1 = lut[(int) ((lo / 8) * th + g * (th - 1) + 0.5f) * lw + (int) ((lo % 8) * tw + r * (tw - 1) + 0.5f)];
            int c2 = lut[(int) ((hi / 8) * th + g * (th - 1) + 0.5f) * lw + (int) ((hi % 8) * tw + r * (tw - 1) + 0.5f)];
            px[i] = Color.argb(Color.alpha(c), mix(Color.red(c1), Color.red(c2), f),
                    mix(Color.green(c1), Color.green(c2), f), mix(Color.blue(c1), Color.blue(c2), f));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
