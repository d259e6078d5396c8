package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

/**
 * Messages and dialogs around permissions and other user notices.
 */
public class PermissionHelper {

    /** After a refusal: a dialog whose button opens this app's system settings page. */
    public void showSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setMessage(R.string.permission_settings_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" Uri names this app, so settings opens on its own details
                        // page, where a refused permission can be granted by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A toast, posted to the UI thread, so it may be called from any thread. */
    public void showMessage(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }

    /** A dialog with a title, a message and an OK button. */
    public void showDialog(Activity activity, String title, String message) {
        // There is no listener, so OK only dismisses the dialog.
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
