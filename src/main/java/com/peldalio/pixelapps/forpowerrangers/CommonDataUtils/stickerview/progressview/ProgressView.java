package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * A busy indicator laid over the whole screen of the activity it is made for: a turning arc in the
 * middle. run() shows it, hide() takes it off the screen. Touches pass through to the screen.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float angle;

    public ProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Lays the view over the activity's content (once) and shows it. */
    public void show() {
        // The view is added only once, so repeated show() calls never stack copies. The context
        // must be an Activity, or the cast below throws ClassCastException.
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Raises it above views added to the content after it.
        bringToFront();
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 20 * getResources().getDisplayMetrics().density;
        arc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(arc, angle, 270, false, paint);
        // At 10 degrees per frame it makes one turn every 36 frames. onDraw is not called once
        // hide() detaches the view, so the redraw loop ends there.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
