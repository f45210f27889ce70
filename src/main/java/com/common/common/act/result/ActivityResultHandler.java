/*
 * Returns the settings screen's result to the permission queue by calling onPermissionDone on the
 * fragment, for the permission held by the wrapped listener.
 */
package com.common.common.act.result;

import callback.ActivityResultCallback;

import android.content.Intent;

/**
 * Either outcome of the settings screen advances the queue. The permission is not rechecked and
 * stays in the denied list.
 */
class ActivityResultHandler implements ActivityResultCallback {
    /**
     * Supplies both the fragment to resume and the permission being guided.
     */
    final GuideDialogListener listener;

    ActivityResultHandler(GuideDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Intent data) {
        listener.fragment.onPermissionDone(listener.permission);
    }

    @Override
    public void onFailure() {
        listener.fragment.onPermissionDone(listener.permission);
    }
}
