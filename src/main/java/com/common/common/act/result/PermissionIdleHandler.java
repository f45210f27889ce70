/*
 * Makes the actual runtime request for one queued permission, deferred until the UI thread's
 * message queue goes idle. PermissionRequestRunnable registers it, and the fragment's permission
 * result then moves the queue on.
 */
package com.common.common.act.result;

import android.os.Build;
import android.os.MessageQueue;

class PermissionIdleHandler implements MessageQueue.IdleHandler {
    final PermissionRequestRunnable runnable;

    PermissionIdleHandler(PermissionRequestRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean queueIdle() {
        runnable.fragment.log("申请权限：" + runnable.permission);
        // Runtime permission requests exist only from API 23. Below that nothing is requested
        // here, so no permission result follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requested through the fragment with the fragment's own code, so the framework
            // delivers the answer to that fragment's permission callback.
            runnable.fragment.requestPermissions(new String[]{runnable.permission},
                    runnable.fragment.permissionRequestCode);
        }

        // Returning false removes the handler after this single run.
        return false;
    }
}
