/*
 * Keeps at most one progress dialog, app-wide, in a static field.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class TwLoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Cancelling first replaces any open dialog, so repeated calls never stack dialogs.
        cancelDialogForLoading();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null) {
            dialog.cancel();
            // Clearing the field makes a second cancel a no-op.
            dialog = null;
        }
    }
}
