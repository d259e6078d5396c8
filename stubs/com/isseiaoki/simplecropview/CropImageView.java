package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (the library is not served here). startLoad decodes
 * a Uri through the ContentResolver and shows it; the crop frame is the largest centred rectangle
 * of the CropMode's ratio (FREE: the whole image) and a drag moves it; getCroppedBitmap cuts the
 * pixels under the frame at the image's own resolution. The frame, guides (thirds) and corner
 * handles are drawn in the colours and show modes set.
 */
public class CropImageView extends ImageView {
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);
        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    /** The crop frame in image pixels. */
    private final RectF frame = new RectF();
    private final RectF viewFrame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS, guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE, handleColor = Color.WHITE, guideColor = 0xBBFFFFFF;
    private boolean touching;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Decodes the Uri (file or content scheme) on the calling UI thread, shows it and answers
     * onSuccess, or onError when it can't be read or decoded.
     */
    public void startLoad(Uri uri, LoadCallback callback) {
        // Decodes synchronously, so the callback has run before this returns; SimpleCropView loads
        // on a background thread instead.
        Bitmap decoded = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                decoded = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            decoded = null;
        }
        if (decoded == null) {
            callback.onError();
            return;
        }
        bitmap = decoded;
        setImageBitmap(bitmap);
        resetFrame();
        callback.onSuccess();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** The pixels under the frame at the image's own resolution, or null before a load. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int w = Math.round(frame.width()), h = Math.round(frame.height());
        int x = Math.min(Math.round(frame.left), bitmap.getWidth() - w);
        int y = Math.min(Math.round(frame.top), bitmap.getHeight() - h);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** Sets the frame to the largest centred rectangle of the mode's ratio, in whole pixels. */
    private void resetFrame() {
        if (bitmap == null) return;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
        if (cropMode != CropMode.FREE) {
            if ((long) bw * cropMode.h > (long) bh * cropMode.w) {
                w = (int) ((long) bh * cropMode.w / cropMode.h);
            } else {
                h = (int) ((long) bw * cropMode.h / cropMode.w);
            }
        }
        frame.set((bw - w) / 2, (bh - h) / 2, (bw - w) / 2 + w, (bh - h) / 2 + h);
        invalidate();
    }

    /** A drag moves the frame, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag only moves the frame; SimpleCropView also resizes it by the corner handles.
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float[] m = new float[9];
                getImageMatrix().getValues(m);
                float dx = (event.getX() - lastX) / m[Matrix.MSCALE_X];
                float dy = (event.getY() - lastY) / m[Matrix.MSCALE_Y];
                dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        getImageMatrix().mapRect(viewFrame, frame);
        viewFrame.offset(getPaddingLeft(), getPaddingTop());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = viewFrame.left + viewFrame.width() * i / 3, y = viewFrame.top + viewFrame.height() * i / 3;
                canvas.drawLine(x, viewFrame.top, x, viewFrame.bottom, paint);
                canvas.drawLine(viewFrame.left, y, viewFrame.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        canvas.drawRect(viewFrame, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float r = 7 * density;
            canvas.drawCircle(viewFrame.left, viewFrame.top, r, paint);
            canvas.drawCircle(viewFrame.right, viewFrame.top, r, paint);
            canvas.drawCircle(viewFrame.left, viewFrame.bottom, r, paint);
            canvas.drawCircle(viewFrame.right, viewFrame.bottom, r, paint);
        }
    }
}
