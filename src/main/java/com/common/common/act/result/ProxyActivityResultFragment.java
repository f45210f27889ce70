/*
 * A fragment with no UI of its own that does two jobs for its host Activity: it starts an activity
 * for a result, and it asks for runtime permissions one at a time from a queue. requestPermissions
 * fills the queue and onPermissionDone drives it. Each step takes the head permission, may show a
 * rationale dialog, takes a fresh request code, counts the prompt in SharedPreferences and posts
 * the system request. onRequestPermissionsResult either moves on to the next permission or records
 * a denial and offers a guide dialog. When the queue is empty, the manager is told which
 * permissions were denied.
 */
package com.common.common.act.result;

import callback.ActivityResultCallback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.common.common.permission.PermissionGuideDialog;
import com.common.common.permission.PermissionManager;
import com.common.common.utils.Logger;
import com.common.common.utils.RegionChecker;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProxyActivityResultFragment extends Fragment {

    private ActivityResultCallback activityResultCallback;
    private int activityRequestCode;
    int permissionRequestCode;
    private List<String> pendingPermissions;
    // The permission of the current request, for a result that arrives without it.
    private String requestedPermission;

    private PermissionGuideDialog guideDialog;
    private PermissionManager permissionManager;
    private boolean paused;
    private List<String> deniedPermissions;
    private boolean inChina;
    private final String TAG = "ProxyActivityResultFragment";
    /**
     * Shared by every instance of this fragment. A code is added when a request starts and is
     * removed when a result with that code arrives, so two pending requests never use the same
     * code.
     */
    private static final List<Integer> pendingRequestCodes = new ArrayList<>();

    /**
     * SharedPreferences key prefix for the number of times each permission has been requested, for
     * example "showNum_" followed by the permission name.
     */
    private String dialogCountPrefix = "showNum_";

    /**
     * When false, the fragment removes itself on resume and after an activity result.
     * requestPermissions sets it to true.
     */
    private boolean retainFragment;
    /**
     * Created at the first denial with that denial's permission, then reused for later denials.
     */
    private PermissionGuideDialog.GuideDialogCallback guideDialogCallback;

    public ProxyActivityResultFragment() {
        log("创建代理fragment");
    }

    private void saveDialogShownCount(String permission, int count) {
        log("记录权限弹框次数  权限：" + permission + " 次数：" + count);
        SharedPreferencesUtil.getInstance().setInt(dialogCountPrefix + permission, count);
    }

    /**
     * The argument is not read. The step is chosen by the queue alone. If the fragment is detached
     * or being removed while permissions remain, the queue stops and the manager is not notified.
     */
    final void onPermissionDone(String permission) {
        // allGranted is true only when no permission was denied.
        if (pendingPermissions.isEmpty()) {
            String[] deniedPermissions = this.deniedPermissions.toArray(new String[0]);
            boolean allGranted = deniedPermissions.length == 0;
            log("权限已经申请完成,是否全部授权：" + allGranted);
            permissionManager.notifyAllGranted(allGranted, deniedPermissions);
        } else {
            // 继续申请下一个
            log("申请下一个权限,isAdded(): " + isAdded()+",isRemoving(): " + isRemoving());
            if (isAdded() && !isRemoving()) {
                requestNextPermission();
            }
        }
    }

    private void requestPermission(String permission) {
        requestedPermission = permission;
        // nextInt(256) gives 0 to 255. The draw repeats until the code is not held by any pending
        // request.
        do {
            permissionRequestCode = new Random().nextInt((int) Math.pow(2, 8));
        } while (pendingRequestCodes.contains(permissionRequestCode));
        pendingRequestCodes.add(permissionRequestCode);
        Logger.log(TAG, "--requestPermissions，requestCode：" + permissionRequestCode);
        // The count is raised before the system prompt appears. After the first request of a
        // permission it is 1, so a count above 1 means it has been asked at least twice.
        saveDialogShownCount(permission, getDialogShownCount(permission) + 1);
        getActivity().runOnUiThread(new PermissionRequestRunnable(this, permission));
    }

    private int getDialogShownCount(String permission) {
        int count = SharedPreferencesUtil.getInstance().getInt(dialogCountPrefix + permission, 0);
        log("获取权限弹框次数  权限：" + permission + " 次数：" + count);
        return count;
    }

    private void dismissGuideDialog() {
        if (guideDialog != null) {
            log("移除说明弹窗");
            guideDialog.dismissDialog();
        }
    }

    /**
     * The rationale text must have exactly two space-separated parts, for example "Title Body",
     * which gives showGuideText("Title", "Body"). Any other number of parts shows nothing.
     */
    private void showGuideDialog(String permission) {
        String dec = permissionManager.getRationaleText(permission);
        if (!TextUtils.isEmpty(dec)) {
            String[] strings = dec.split(" ");
            if (guideDialog == null) {
                guideDialog = new PermissionGuideDialog();
            }
            log("展示说明弹窗");
            if (strings.length == 2) {
                guideDialog.showGuideText(strings[0], strings[1]);
            }
        }
    }

    private void removeFragment() {
        dismissGuideDialog();
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                // commitAllowingStateLoss lets the removal go through even after the Activity has
                // saved its state.
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                Logger.log(TAG, "--移除");
            }
        }
    }

    private void showPermissionGuide(String permission, PermissionGuideDialog.GuideDialogCallback callback) {
        // inChina is set by prepareRationale, which always runs before a request for the same
        // permission.
        if (!inChina) {
            callback.onCancel();
            return;
        }
        String text = permissionManager.getGuideText(permission);
        if (!TextUtils.isEmpty(text)) {
            if (guideDialog == null) {
                guideDialog = new PermissionGuideDialog();
            }
            log("展示引导弹窗");
            guideDialog.showGuide(text, callback);
        } else {
            callback.onCancel();
        }
    }

    // 只有明确展示过申请弹框才可以调用shouldShowRequestPermissionRationale
    private void prepareRationale(String permission) {
        // With a count of 0 the rationale is always shown, because the system rationale check is
        // only asked once the permission has been requested before. The region is stored for
        // showPermissionGuide.
        inChina = RegionChecker.isInChina();
        Logger.log(TAG, "是否展示权限说明文案，inChina: " + inChina);
        if (inChina) {
            boolean shouldShowDecs = true;
            int shownCount = getDialogShownCount(permission);
            if (shownCount > 0) {
                shouldShowDecs = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
            }
            log("shouldShowDecs:" + shouldShowDecs);
            if (shouldShowDecs)
                showGuideDialog(permission);
        }
    }

    private void requestNextPermission() {
        // Permissions are taken first in, first out. onPermissionDone calls this only when the
        // queue is not empty.
        String permission = pendingPermissions.remove(0);
        prepareRationale(permission);
        requestPermission(permission);
    }

    public void setRetainFragment(boolean retainFragment) {
        this.retainFragment = retainFragment;
    }

    // Starts the queue; the fragment must already be added to the Activity.
    public void requestPermissions(List<String> permissions, PermissionManager manager) {
        // Copies the list, so later removals do not change the caller's list.
        pendingPermissions = new ArrayList<>(permissions);
        deniedPermissions = new ArrayList<>();
        permissionManager = manager;
        setRetainFragment(true);
        // Starts the queue. An empty list calls notifyAllGranted(true, empty array) at once.
        onPermissionDone(null);
    }

    final void log(String text) {
        Logger.log(TAG, text);
    }

    /**
     * Only one activity request is tracked. A second call before the result replaces the callback
     * and the code.
     */
    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        activityResultCallback = callback;
        do {
            activityRequestCode = new Random().nextInt((int) Math.pow(2, 8));
        } while (pendingRequestCodes.contains(activityRequestCode));
        pendingRequestCodes.add(activityRequestCode);
        Logger.log(TAG, "--startActivityForResult，requestCode：" + activityRequestCode);
        startActivityForResult(intent, activityRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, such as permission codes, are ignored here.
        if (requestCode == activityRequestCode) {
            Logger.log(TAG, "--onActivityResult，requestCode：" + requestCode + ",resultCode:" + resultCode);
            pendingRequestCodes.remove(Integer.valueOf(requestCode));
            if (resultCode == Activity.RESULT_OK) {
                if (activityResultCallback != null) {
                    activityResultCallback.onSuccess(data);
                }
            } else {
                if (activityResultCallback != null) {
                    activityResultCallback.onFailure();
                }
            }
            if (!retainFragment) {
                removeFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its fields, queue included, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Dropped so that a late result does not reach a callback owned by a destroyed host.
        activityResultCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are only matched against the code of the latest permission request.
        if (requestCode == permissionRequestCode) {
            pendingRequestCodes.remove(Integer.valueOf(requestCode));
            // Each request carries one permission, so only the first entry is read. An interrupted
            // request delivers empty arrays, and counts as a denial of the requested permission.
            String permission = permissions.length > 0 ? permissions[0] : requestedPermission;
            log("申请权限回调");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dismissGuideDialog();
                log("用户同意权限：" + permission);
                onPermissionDone(permission);
            } else {
                // Example: when the fragment is paused and the count is 2, the guide dialog is
                // dismissed even though the rationale check returns false.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
                log("拒绝状态 shouldShowRequestPermissionRationale：" + showRationale);
                int count = getDialogShownCount(permission);
                if (paused && (showRationale || count > 1)) {
                    dismissGuideDialog();
                }
                // The denial is recorded before the guide is shown, so it counts toward the final
                // result whichever way the guide is closed.
                deniedPermissions.add(permission);
                if (guideDialogCallback == null) {
                    guideDialogCallback = new GuideDialogListener(this, permission);
                }
                showPermissionGuide(permission, guideDialogCallback);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        log("onResume");
        // A fragment that is not retained removes itself each time its host resumes.
        if (!retainFragment) {
            removeFragment();
        }
    }

}
