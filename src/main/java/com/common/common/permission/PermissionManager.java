/*
 * Entry point of the permission flow. Texts are registered per permission first. request then
 * stores the Activity in UserAppHelper, attaches a headless ProxyActivityResultFragment, and hands
 * it the list together with this manager. The fragment reads texts back through the getters and
 * reports the final outcome through notifyAllGranted, which forwards it to the listener.
 */
package com.common.common.permission;

import android.app.Activity;

import com.common.common.UserAppHelper;
import com.common.common.act.result.ProxyActivityResultFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks a list of permissions one at a time in the caller's Activity, with each permission's
 * rationale text ("title message") and guide text, and reports the result to the listener.
 */
public class PermissionManager {

    public interface PermissionListener {
        void onResult(boolean allGranted, String[] deniedPermissions);
    }

    /**
     * Keyed by permission name; for a permission never passed to setTexts, the getters return
     * null.
     */
    private final Map<String, String> rationaleTexts = new HashMap<>();
    private final Map<String, String> guideTexts = new HashMap<>();
    private final PermissionListener listener;

    public PermissionManager(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Calling again for the same permission replaces both texts; it returns this so calls can be
     * chained.
     */
    public PermissionManager setTexts(String permission, String rationaleText, String guideText) {
        rationaleTexts.put(permission, rationaleText);
        guideTexts.put(permission, guideText);
        return this;
    }

    public void request(Activity activity, List<String> permissions) {
        // Comes first because the dialogs and preferences used during the flow read this Activity.
        UserAppHelper.setActivity(activity);
        ProxyActivityResultFragment fragment = new ProxyActivityResultFragment();
        // Kept before it is added, so its first onResume does not remove it.
        fragment.setRetainFragment(true);
        // commitNow attaches the fragment synchronously, so it is already attached when its
        // requestPermissions runs on the next line.
        activity.getFragmentManager().beginTransaction().add(fragment, "PermissionManager").commitNow();
        fragment.requestPermissions(permissions, this);
    }

    public String getRationaleText(String permission) {
        return rationaleTexts.get(permission);
    }

    public String getGuideText(String permission) {
        return guideTexts.get(permission);
    }

    public void notifyAllGranted(boolean allGranted, String[] deniedPermissions) {
        listener.onResult(allGranted, deniedPermissions);
    }
}
