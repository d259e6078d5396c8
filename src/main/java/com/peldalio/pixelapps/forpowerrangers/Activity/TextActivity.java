package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a text and, on done, draws it in the field's colour and size on a transparent bitmap,
 * writes that as a PNG under ShareUtils.storageDir and returns RESULT_OK with its path as
 * "text_path". Empty text, back or a failed write return RESULT_CANCELED.
 */
public class TextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText editText = (EditText) findViewById(R.id.edit_text);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Text of only whitespace counts as empty. With no setResult, the caller gets
                // RESULT_CANCELED. The check also ensures split leaves at least one line.
                if (text.trim().length() > 0) {
                    // The name is fixed, so each done overwrites the previous text.png.
                    File file = new File(ShareUtils.storageDir, "text.png");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        drawText(text, editText).compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        // The result is set only after the file is fully written and closed.
                        setResult(RESULT_OK, new Intent().putExtra("text_path", file.getAbsolutePath()));
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
                finish();
            }
        });
    }

    /** Draws each line of text below the previous one, on a bitmap just big enough to hold them. */
    private Bitmap drawText(String text, EditText editText) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(editText.getCurrentTextColor());
        paint.setTextSize(editText.getTextSize());
        // split drops trailing empty strings, so trailing newlines add no height.
        String[] lines = text.split("\n");
        // Starting at 1 keeps the width above zero, which Bitmap.createBitmap requires.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this is the full line height, e.g. ascent -30 and descent 8 give
        // 38. The floor of 1 keeps the bitmap height above zero.
        float lineHeight = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i sits at i * lineHeight - ascent, e.g. 30 for the first line
            // and 68 for the second when ascent is -30 and descent 8.
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        return bitmap;
    }
}
