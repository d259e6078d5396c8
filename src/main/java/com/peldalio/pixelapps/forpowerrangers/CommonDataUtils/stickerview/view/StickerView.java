package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker bitmap laid over the whole canvas it is added to, first centred on it. Dragging the bitmap
 * moves it, dragging the corner handle (bottom right) scales and rotates it about its centre, and the
 * delete handle (top left) removes it. While in edit mode it shows a frame and the two handles; out of
 * it (see {@link #setInEdit(boolean)}) only the bitmap is drawn. Touches that miss the sticker are left to
 * the views below.
 */
public class StickerView extends View {
    /** Told when the delete handle is tapped and when the sticker is touched. */
    public interface OperationListener {
        void onStickerRemoved();

        void onStickerSelected(StickerView sticker);
    }

    /**
     * mode holds the gesture chosen at touch-down, and MOVE and UP act on it.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private OperationListener listener;
    /**
     * placed keeps the first centring from being redone on later size changes, and setBitmap
     * clears it.
     */
    private boolean inEdit, placed;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // Before layout the size is 0, so place() waits for onSizeChanged.
        place(getWidth(), getHeight());
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Shows (true) or hides (false) the frame and handles. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        place(w, h);
    }

    /** Centres the bitmap once the view has a size, shrunk to half the view if it is larger. */
    private void place(int w, int h) {
        if (placed || bitmap == null || w == 0 || h == 0) {
            return;
        }
        // The largest side fits half the shorter view side: a 1200×600 bitmap in a 1000×800 view
        // gets scale 1/3, becomes 400×200 and is moved to 300,300. Smaller bitmaps keep scale 1.
        float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The four corners on screen, clockwise from top left, as x,y pairs. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Reset on every frame, because the previous frame left the paint in STROKE.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        paint.setColor(Color.WHITE);
        // The modulo wraps the last corner back to the first, which closes the frame.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        }
        float r = handleRadius / 2;
        // Delete handle: a red disc with a white cross.
        paint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, paint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, paint);
        // Scale and rotate handle: a blue disc with a white ring.
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], handleRadius, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(c[4], c[5], r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        // The midpoint of opposite corners stays the centre under any mix of scale, rotation and
        // move.
        float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is tested first, so it wins where the handles overlap on a small sticker.
                // The hit radius is 1.5 handle radii, or 18 dp.
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, c[4], c[5])) {
                    mode = ZOOM;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onStickerSelected(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false gives up the whole gesture, so it goes to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ZOOM) {
                    // Scale by the change of the finger's distance from the centre, rotate by its turn.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(turn, cx, cy);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Removal fires only if the finger is still on the handle when lifted, and the
                // listener does the removing.
                if (mode == DELETE && near(x, y, c[0], c[1]) && listener != null) {
                    listener.onStickerRemoved();
                }
                mode = NONE;
                break;
        }
        // Updated on every event, including the down, so the first move's delta starts where the
        // finger landed.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    /** Whether the point falls on the bitmap, tested in the bitmap's own coordinates. */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps the touch back into bitmap pixels, so the test holds for rotated and
        // scaled stickers.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }
}
