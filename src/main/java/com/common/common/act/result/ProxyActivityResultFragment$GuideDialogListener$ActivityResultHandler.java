package com.common.common.act.result;

import callback.ActivityResultCallback;

import android.content.Intent;

/**
 * Either outcome of the settings screen advances the queue. The permission is not rechecked and
 * stays in the denied list.
 */
class ProxyActivityResultFragment$GuideDialogListener$ActivityResultHandler implements ActivityResultCallback {
    final ProxyActivityResultFragment$GuideDialogListener listener;

    ProxyActivityResultFragment$GuideDialogListener$ActivityResultHandler(ProxyActivityResultFragment$GuideDialogListener listener) {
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
