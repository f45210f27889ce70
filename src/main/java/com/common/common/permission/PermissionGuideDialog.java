/*
 * Builds the two AlertDialogs used while permissions are requested. One is a plain rationale with
 * a title and message. The other is a non-cancelable guide whose OK button hands the caller an
 * intent for this app's details page in system settings, and whose Cancel reports onCancel. Each
 * show call first dismisses the previous dialog, so the one dialog field always tracks the dialog
 * that is open.
 */
package com.common.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.common.common.UserAppHelper;

/**
 * Shows a permission's rationale, or the guide to the app's settings page after a denial, in the
 * Activity that UserAppHelper holds. One dialog at a time.
 */
public class PermissionGuideDialog {

    /**
     * Receives the guide's button choice; onConfirm gets the settings intent but must start it
     * itself.
     */
    public interface GuideDialogCallback {
        void onConfirm(Intent toSetting);

        void onCancel();
    }

    private AlertDialog dialog;

    public void showGuideText(String title, String message) {
        dismissDialog();
        // The dialog is built on UserAppHelper's Activity, so setActivity must already have been
        // called.
        dialog = new AlertDialog.Builder(UserAppHelper.getActivity())
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    public void showGuide(String text, final GuideDialogCallback callback) {
        dismissDialog();
        final Activity activity = UserAppHelper.getActivity();
        // Not cancelable, so back presses and outside taps can't close it; the flow only continues
        // through one of the two button callbacks.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A package: URI naming this app, such as package: followed by the app's
                        // package name, selects the app's own details page.
                        Intent toSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        callback.onConfirm(toSetting);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a later call, or a second dismiss, does nothing.
            dialog = null;
        }
    }
}
