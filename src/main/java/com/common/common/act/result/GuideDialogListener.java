/*
 * Connects a PermissionGuideDialog's two buttons to one permission in a
 * ProxyActivityResultFragment's queue. Each instance is bound to a single permission. Both paths
 * end in onPermissionDone, but the confirm path only does so after the settings activity returns.
 */
package com.common.common.act.result;

import android.content.Intent;

import com.common.common.permission.PermissionGuideDialog;

/**
 * Handles the guide dialog after a denial: confirm opens the given settings intent, and cancel
 * moves on to the next permission.
 */
class GuideDialogListener implements PermissionGuideDialog.GuideDialogCallback {
    final ProxyActivityResultFragment fragment;
    final String permission;

    GuideDialogListener(ProxyActivityResultFragment fragment, String permission) {
        this.fragment = fragment;
        this.permission = permission;
    }

    @Override
    public void onConfirm(Intent toSetting) {
        // Started through this fragment so the result comes back to its onActivityResult, which
        // then continues the queue.
        fragment.startActivityWithCallback(toSetting, new ActivityResultHandler(this));
    }

    @Override
    public void onCancel() {
        // Ends this permission without opening settings or asking again.
        fragment.onPermissionDone(permission);
    }
}
