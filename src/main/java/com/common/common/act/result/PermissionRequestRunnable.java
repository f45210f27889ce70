/*
 * Posted for each queued permission; all it does is register a one-shot PermissionIdleHandler,
 * which later reads this runnable's fragment and permission fields.
 */
package com.common.common.act.result;

import android.os.Looper;

/**
 * Runs on the UI thread, so Looper.myQueue() is the main queue, and messages already posted there
 * are handled before the request.
 */
class PermissionRequestRunnable implements Runnable {
    final ProxyActivityResultFragment fragment;
    /**
     * The single permission that the idle handler will request.
     */
    final String permission;

    PermissionRequestRunnable(ProxyActivityResultFragment fragment, String permission) {
        this.fragment = fragment;
        this.permission = permission;
    }

    @Override
    public void run() {
        // request the permission once the UI thread's queue is idle
        Looper.myQueue().addIdleHandler(new PermissionIdleHandler(this));
    }
}
