/*
 * Lets the user crop an image given by file path, either free-form or at a fixed aspect ratio, and
 * then hands the result on. onCreate reads the path, wires the views and calls loadImage, which
 * scans the file to get a content Uri and loads it into cropImageView. A click either changes the
 * crop mode or, for Done, runs an AsyncTask that saves a private PNG, copies it into the public
 * Pictures folder and passes that path on. If a calling activity waits for a result, the path is
 * returned to it. Otherwise MagicActivity is started with it.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropActivity extends BaseAdActivity {
    /**
     * Log tag set from the runtime class's simple name and used by most Logger calls here.
     */
    String tag = getClass().getSimpleName();
    /**
     * Source path taken from the "image_uri" extra. It stays null until readImagePathExtra finds a
     * value.
     */
    private String imagePath;
    /**
     * Path given to the next screen or to the caller. saveCroppedImage writes it on the worker
     * thread, and the same thread reads it straight afterwards.
     */
    String outputPath;

    /**
     * Private PNG destination, named in doInBackground just before saveCroppedImage runs.
     */
    File croppedFile;
    private com.isseiaoki.simplecropview.CropImageView cropImageView;
    Button doneButton;
    private TextView freeCropButton, crop11Button, crop43Button, crop169Button, crop34Button, crop916Button;

    // Copies src into dst, creating dst and its parent folders first if needed.
    public static void copyFile(File src, File dst) throws IOException {
        // Both channels start as null, so the finally block closes only the ones that were opened.
        // If the output fails to open, the input is still closed.
        FileChannel inChannel = null, outChannel = null;

        // dst must include a parent folder in its path, because getParentFile is dereferenced
        // directly.
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // The whole source is copied from position 0. Opening FileOutputStream truncates dst,
            // so no stale trailing bytes remain from an older, longer file.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Reads the "image_uri" extra. If the extra is missing or empty, finish() is called, but
     * onCreate still goes on into initViews and loadImage with a null path.
     */
    private void readImagePathExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("image_uri")) {
                imagePath = bundle.getString("image_uri");
                Logger.log(tag, "file_path:" + imagePath);
            }
        }
        if (imagePath == null || imagePath.length() == 0) {
            Logger.log(tag, "finish!!!");
            CropActivity.this.finish();
        }
    }

    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // Square is the starting mode, matching the 1:1 button, until another ratio is picked.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropImageView.setFrameColor(ContextCompat.getColor(getAdContext(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getAdContext(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getAdContext(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);

        // Done and all six ratio buttons share one listener, which tells them apart by view
        // identity.
        freeCropButton.setOnClickListener(clickListener);
        crop11Button.setOnClickListener(clickListener);
        crop43Button.setOnClickListener(clickListener);
        crop169Button.setOnClickListener(clickListener);
        crop34Button.setOnClickListener(clickListener);
        crop916Button.setOnClickListener(clickListener);

        // Loading starts only after every view is wired, because the load callbacks use
        // cropImageView and the progress view.
        loadImage();
    }

    /**
     * This runs on the AsyncTask worker thread, and croppedFile must be set before it is called.
     * If the PNG write fails, the error is only printed, and the scan and copy still run against
     * whatever file exists. The returned path is the private copy, while outputPath is what the
     * caller passes on: the public copy, or the private one when the copy failed.
     */
    private String saveCroppedImage() {
        // The bitmap reflects the crop frame and mode that are current when Done is pressed.
        Bitmap croppedBitmap = cropImageView.getCroppedBitmap();
        FileOutputStream fos;
        //for png image file
        try {
            fos = new FileOutputStream(croppedFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The private file is registered with the media scanner before the public copy is made.
        AppUtils.scanFile(getAdContext(), croppedFile);
        Logger.log(tag, "crop_path:" + croppedFile.getAbsolutePath());

        // The name uses whole seconds, so two saves within the same second produce the same public
        // path, and copyFile overwrites the earlier file.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/Rangers Superhero Face Morpher/cropped_"
                + System.currentTimeMillis() / 1000L + ".png";
        File publicCopyFile = new File(outputPath);
        try {
            copyFile(croppedFile, publicCopyFile);
        } catch (IOException e) {
            e.printStackTrace();
            // If the copy fails, outputPath falls back to the private file so the receiver still
            // gets a path that exists.
            outputPath = croppedFile.getAbsolutePath();
        }

        // The only caller ignores this return value and reads outputPath instead.
        return croppedFile.getAbsolutePath();
    }

    private void loadImage() {
        Logger.log(tag, "file_path:" + imagePath);
        try {
            // Progress is shown here. It is hidden by the load callbacks or by the failure
            // branches below.
            toggleProgressView(true);
            // The path is scanned first so that the media store returns a content Uri, which is
            // what startLoad receives. If the path is not a regular file, or the scan gives no
            // Uri, the progress view is hidden and the load failure is shown.
            final File f = new File(imagePath);
            if (f.isFile()) {
                // Passing null MIME types lets the scanner infer the type from the file extension.
                MediaScannerConnection.scanFile(getAdContext(), new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // The scan callback runs off the UI thread, so loading is posted back to
                        // the UI thread. A null Uri means the scan produced no entry.
                        if (uri == null)
                            getAdContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toggleProgressView(false);
                                    permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
                                }
                            });
                        else
                            try {
                                getAdContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.log(tag, "picUri : " + String.valueOf(uri));
                                        try {
                                            // startLoad decodes the Uri asynchronously and reports
                                            // through LoadCallback. Progress is hidden only when
                                            // that callback fires.
                                            cropImageView.startLoad(uri, new com.isseiaoki.simplecropview.callback.LoadCallback() {
                                                @Override
                                                public void onError() {
                                                    toggleProgressView(false);
                                                    permissionHelper.showMessage(getAdContext(),
                                                            getString(R.string.Fail_to_load_image));
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    toggleProgressView(false);
                                                }
                                            });
                                        } catch (Exception e) {
                                            Logger.logError(getAdContext(), tag, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // This outer catch handles a failure to post the Runnable, not
                                // errors raised inside it.
                                Logger.logError(getAdContext(), tag, e);
                                toggleProgressView(false);
                                permissionHelper.showMessage(getAdContext(),
                                        getString(R.string.Fail_to_load_image));
                            }
                    }
                });
            } else {
                // Reached when the path does not exist or names a directory.
                toggleProgressView(false);
                permissionHelper.showMessage(getAdContext(), getString(R.string.Fail_to_load_image));
            }
        } catch (Exception e) {
            // Catches failures that happen before the scan starts. For example, a null imagePath
            // makes new File throw NullPointerException, which lands here.
            Logger.logError(getAdContext(), tag, e);
            toggleProgressView(false);
            permissionHelper.showMessage(getAdContext(),
                    getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result comes back, the progress view is cleared.
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView, so the layout is built without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // readImagePathExtra must run before initViews, because initViews ends in loadImage, which
        // reads imagePath.
        readImagePathExtra();
        initViews();
        // Ads are set up only when AppUtils reports them enabled. onDestroy tries to hide the ad
        // view either way.
        if (AppUtils.isAdEnabled(getAdContext())) {
            setupAdView(R.id.adLayout);
            rotateAd();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean isPermissionAllowed = true;

            // Every click, including a ratio change, first checks storage permission. Without it,
            // a request is fired and the click is dropped, so the user has to tap again after
            // granting.
            if (!hasStoragePermission()) {
                isPermissionAllowed = false;
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }

            if (!isPermissionAllowed) return;

            if (v == doneButton) {
                try {
                    // onPreExecute and onPostExecute run on the UI thread and doInBackground on a
                    // worker thread. The progress view is therefore toggled only from the UI side.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            toggleProgressView(true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // The name uses whole seconds. For example, a clock of 1,234,567
                                // ms gives cropped_1234.png in the app's private files folder.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000L + ".png");
                                saveCroppedImage();
                                Intent intent = new Intent(getApplicationContext(), MagicActivity.class);
                                // The next screen receives the public Pictures copy, or the
                                // private file if the copy failed.
                                intent.putExtra("image_uri", outputPath);
                                // Started for a result (the main editor's crop), the copy's path
                                // goes back as "cropp_path" instead of opening a new editor.
                                if (getCallingActivity() != null) {
                                    setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                } else
                                    startActivity(intent);

                                CropActivity.this.finish();
                            } catch (Exception e) {
                                // Errors in saving or navigating are logged under the "cropped_"
                                // tag. onPostExecute still runs afterwards, hiding progress and
                                // finishing.
                                Logger.logError(getAdContext(), "cropped_", e);
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            toggleProgressView(false);
                            CropActivity.this.finish();
                        }

                    }.execute();

                } catch (Exception e) {
                    Logger.logError(getAdContext(), "cropped_", e);
                }
            } else if (v == freeCropButton) {
                try {
                    // Changing the mode only reshapes the crop frame. Nothing is saved until Done
                    // is pressed.
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop11Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop43Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop169Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop34Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == crop916Button) {
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // The ad view is hidden before super.onDestroy, and any failure there is only logged
            // so that destruction still completes.
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

}
