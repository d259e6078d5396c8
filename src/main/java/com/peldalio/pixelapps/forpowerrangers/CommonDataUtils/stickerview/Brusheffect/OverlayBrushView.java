package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over the photo on which a finger drag stamps the chosen brush's bitmaps, evenly spaced
 * along its path. Each drag is one stroke; strokes keep the brush they were drawn with.
 */
public class OverlayBrushView extends View {
    /** While true (until a brush is chosen, and again after Done) touches pass through to the views below. */
    public static boolean drawingLocked = true;

    /** One drag: the bitmaps it stamps in turn and where. */
    private static class Stroke {
        final Bitmap[] brush;
        final List<PointF> points = new ArrayList<>();

        Stroke(Bitmap[] brush) {
            this.brush = brush;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Bitmap filtering smooths the scaling of each brush image to the stamp size.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF stamp = new RectF();
    private final float stampSize;
    private Bitmap[] brush;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stamps are 32 dp wide, e.g. 64 px at density 2. The same value sets their spacing.
        stampSize = 32 * getResources().getDisplayMetrics().density;
    }

    /** The brush (its bitmaps) that the next strokes stamp. */
    public void setBrush(Bitmap[] brush) {
        this.brush = brush;
    }

    /** Removes the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Removes every stroke. */
    public void clearBrush() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN hands the whole gesture to the views below.
        if (drawingLocked || brush == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The stroke keeps the brush array it started with, so a later setBrush leaves earlier
            // strokes unchanged.
            Stroke stroke = new Stroke(brush);
            stroke.points.add(new PointF(x, y));
            strokes.add(stroke);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Adds a stamp each stamp-width along the way from the last stamp to the finger.
            List<PointF> points = strokes.get(strokes.size() - 1).points;
            // Distance is measured from the last stamp, not the last touch, so short moves add up
            // until a full stamp width is covered.
            PointF last = points.get(points.size() - 1);
            float distance = (float) Math.hypot(x - last.x, y - last.y);
            // With stamps 64 px wide and a move of 150 px, stamps go at 64 and 128. The remaining
            // 22 px count toward the next move.
            for (float d = stampSize; d <= distance; d += stampSize) {
                points.add(new PointF(last.x + (x - last.x) * d / distance, last.y + (y - last.y) * d / distance));
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each stamp is centred on its point.
        float half = stampSize / 2;
        for (Stroke stroke : strokes) {
            for (int i = 0; i < stroke.points.size(); i++) {
                PointF p = stroke.points.get(i);
                stamp.set(p.x - half, p.y - half, p.x + half, p.y + half);
                // The brush's bitmaps cycle by point index, e.g. with three bitmaps the points use
                // 0, 1, 2, 0, 1...
                canvas.drawBitmap(stroke.brush[i % stroke.brush.length], null, stamp, paint);
            }
        }
    }
}
