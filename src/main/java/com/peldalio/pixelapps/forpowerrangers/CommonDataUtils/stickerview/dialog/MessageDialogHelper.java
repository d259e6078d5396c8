package com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.RequestCodes;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

/**
 * Notices from the remote config (update, service stopped) and short messages.
 */
public class MessageDialogHelper {

    /**
     * A newer version exists. Type 1: Update or Later; type 2: Update only, not cancelable.
     * Update opens this app's store page.
     */
    public void showUpdateDialog(final Activity activity, int type, String message) {
        // Any type other than 1 or 2 is cancelable and has no Later button.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(R.string.update_title)
                .setMessage(message)
                .setCancelable(type != 2)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses its own request code, so onActivityResult can tell a return from
                        // the update page apart from code 111.
                        ShareUtils.openStorePage(activity, activity.getPackageName(), RequestCodes.REQUEST_STORE_UPDATE);
                    }
                });
        if (type == 1) {
            builder.setNegativeButton(R.string.later, null);
        }
        builder.show();
    }

    /** The service is not available: OK closes the screen when finishOnOk is set. */
    public void showServiceDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When finishOnOk is unset, OK only dismisses the dialog.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** A toast, posted to the UI thread. */
    public void showMessage(Activity activity, String message) {
        AppUtils.showToast(activity, message);
    }
}
