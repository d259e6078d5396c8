package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar running from cool blue through white (position 50, neutral) to warm orange.
 * Positions go from 0 to 100; dragging along the bar or {@link #setColorBarPosition(int)} moves the thumb
 * and reports the position and the colour under it.
 */
public class ColorSeekBar extends View {
    /** Told of every position change: colour bar position, alpha (always opaque here) and the colour. */
    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * The three stops are spread evenly by the gradient and by getColor, so position 50 lands
     * exactly on white.
     */
    private static final int[] COLORS = {0xFF6FA8FF, Color.WHITE, 0xFFFFA040};
    private static final int MAX = 100;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float thumbRadius;
    private int position = MAX / 2;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 12 dp, and the view asks for a height of 36 dp.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (thumbRadius * 3));
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(thumbRadius / 4);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to the position (0..100) and reports it. */
    public void setColorBarPosition(int position) {
        // Touches past either end clamp to 0 or 100.
        this.position = Math.max(0, Math.min(MAX, position));
        invalidate();
        if (listener != null) {
            // Alpha is always reported as 255, because the bar has no alpha part.
            listener.onColorChanged(this.position, 255, getColor());
        }
    }

    /** The colour at the thumb, blended between the two neighbouring colours of the bar. */
    private int getColor() {
        // Position 75 gives at 1.5, blending white and orange half and half. Position 100 gives at
        // 2, where i is capped at 1 and f becomes 1, giving pure orange.
        float at = position * (COLORS.length - 1) / (float) MAX;
        int i = Math.min((int) at, COLORS.length - 2);
        float f = at - i;
        int from = COLORS[i], to = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is inset by the thumb radius at each end, so the thumb circle stays inside the
        // view at 0 and at 100.
        bar.set(thumbRadius, h / 2f - thumbRadius / 2, w - thumbRadius, h / 2f + thumbRadius / 2);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, thumbRadius / 2, thumbRadius / 2, barPaint);
        canvas.drawCircle(bar.left + bar.width() * position / MAX, bar.centerY(), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setColorBarPosition(Math.round((event.getX() - bar.left) / bar.width() * MAX));
        }
        // Returning true keeps the gesture here, so moves keep arriving after the down.
        return true;
    }
}
