/*
 * The sticker is decoded once in onCreate into the sticker field, and the Done listener later
 * compresses that same bitmap. No other state is involved.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the sticker named by "sticker_path" ("/android_asset/<path>", "assets://<path>" or a file
 * path). Done writes it as a PNG under ShareUtils.storageDir and sends the "ACTION_DASH" broadcast
 * with that file's path as "sticker_path"; back closes without sending anything.
 */
public class StikerEdit extends AppCompatActivity {

    /**
     * This is null when decoding failed, and Done then writes nothing.
     */
    private Bitmap sticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stiker_edit);
        sticker = loadSticker(getIntent().getStringExtra("sticker_path"));
        ((ImageView) findViewById(R.id.img_sticker)).setImageBitmap(sticker);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bitmap, Done acts like back: it closes without a broadcast.
                if (sticker != null) {
                    // The file name is fixed, so each Done overwrites the previous sticker.png.
                    File file = new File(ShareUtils.storageDir, "sticker.png");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless and keeps the transparency; the quality value has no
                        // effect on it.
                        sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        // setPackage limits delivery to receivers inside this app.
                        sendBroadcast(new Intent("ACTION_DASH").setPackage(getPackageName())
                                .putExtra("sticker_path", file.getAbsolutePath()));
                    } catch (IOException e) {
                        // If the write fails, no broadcast is sent and the screen still closes.
                        Logger.logException(e);
                    }
                }
                finish();
            }
        });
    }

    private Bitmap loadSticker(String path) {
        for (String prefix : new String[]{"/android_asset/", "assets://"}) {
            if (path.startsWith(prefix)) {
                try {
                    InputStream in = getAssets().open(path.substring(prefix.length()));
                    // decodeStream returns null for data it can't decode.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } catch (IOException e) {
                    Logger.logException(e);
                    return null;
                }
            }
        }
        // Any other path is read from the file system, and the result is null when the file can't
        // be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
