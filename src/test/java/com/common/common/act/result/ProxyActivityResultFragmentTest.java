/*
 * Robolectric tests that drive the permission flow end to end. They cover the fragment forwarding
 * activity results, the one-at-a-time permission queue with its single final report, and the
 * China-locale path with rationale and guide dialogs. Robolectric records each permission request
 * as an activity started for a result, so the helpers pull it from the ShadowActivity and feed
 * back a fake grant or denial. The listener appends each report to one list, so a test can compare
 * the whole sequence of callbacks at once.
 */
package com.common.common.act.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import callback.ActivityResultCallback;

import com.common.common.permission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityResultFragmentTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Saved so that tearDown can undo the tests' Locale.setDefault calls, which would otherwise
     * leak into later tests in the same run.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Each listener call adds two entries, a Boolean and then the denied list, so one report looks
     * like [false, [AUDIO]].
     */
    private final List<Object> reports = new ArrayList<>();
    private final PermissionManager.PermissionListener listener = new PermissionManager.PermissionListener() {
        @Override
        public void onResult(boolean allGranted, String[] deniedPermissions) {
            reports.add(allGranted);
            reports.add(Arrays.asList(deniedPermissions));
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so fragments can be added
        // to it with commitNow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Returns the next permission request the fragment made, after letting the deferred idle
     * handler issue it.
     */
    private ShadowActivity.IntentForResult nextPermissionRequest() {
        // The request waits for the main queue to go idle after its next message.
        new Handler(Looper.getMainLooper()).post(() -> { });
        // Running the queue until it is empty lets the pending PermissionIdleHandler fire and call
        // requestPermissions.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric exposes the request as a started-for-result intent whose extra carries the
        // requested names.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Answers the pending request with a single grant or denial and returns the permission that
     * was asked; for example, grant=false sends results {PERMISSION_DENIED}.
     */
    private String answerPermission(boolean grant) {
        ShadowActivity.IntentForResult request = nextPermissionRequest();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The results array has one entry per name, which matches the one permission the fragment
        // asks at a time.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        // Only the first name is read, since each request carries a single permission.
        return names[0];
    }

    @Test
    public void startedActivityReportsItsResult() {
        // Each callback appends either its Intent or a marker string, so the list records both the
        // order and the kind of each call.
        final List<Object> outcomes = new ArrayList<>();
        ActivityResultCallback callback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                outcomes.add(data);
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }
        };
        ProxyActivityResultFragment fragment = new ProxyActivityResultFragment();
        // Set before the fragment is added, as PermissionManager does, so its first onResume does
        // not remove it.
        fragment.setRetainFragment(true);
        activity.getFragmentManager().beginTransaction().add(fragment, "proxy").commitNow();
        Intent data = new Intent().putExtra("picked", 1);

        fragment.startActivityWithCallback(new Intent(Intent.ACTION_PICK), callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Each started activity gets a request code between 0 and 255.
        assertTrue(started.requestCode >= 0 && started.requestCode < 256);
        // RESULT_OK with data should reach onSuccess with that same Intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        // The second start reuses the same callback; RESULT_CANCELED with null data should reach
        // onFailure.
        fragment.startActivityWithCallback(new Intent(Intent.ACTION_PICK), callback);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        // Exactly two entries in this order show that each result went to one callback method
        // only.
        assertEquals(Arrays.asList(data, "failure"), outcomes);
    }

    @Test
    public void queueAsksOneAtATimeAndReportsDenied() {
        // A non-Chinese default locale, unlike the dialog test below.
        Locale.setDefault(Locale.US);
        new PermissionManager(listener).request(activity, Arrays.asList(CAMERA, AUDIO));

        // CAMERA is asked first, and AUDIO is only requested once CAMERA has been answered, which
        // shows the queue waits for each result.
        assertEquals(CAMERA, answerPermission(true));
        assertEquals(AUDIO, answerPermission(false));

        // One report covers the whole list: allGranted is false and only AUDIO is denied.
        assertEquals(Arrays.asList(false, Collections.singletonList(AUDIO)), reports);
        // CAMERA's prompt was counted once in COMMON_DATA, under showNum_ followed by the
        // permission name.
        assertEquals(1, activity.getSharedPreferences("COMMON_DATA", 0).getInt("showNum_" + CAMERA, 0));

        reports.clear();
        // An empty list reports straight away with allGranted true and no denied entries, and
        // nothing is requested.
        new PermissionManager(listener).request(activity, Collections.<String>emptyList());
        assertEquals(Arrays.asList(true, Collections.emptyList()), reports);

        // An interrupted prompt delivers empty arrays, which count as a denial.
        reports.clear();
        new PermissionManager(listener).request(activity, Arrays.asList(CAMERA, AUDIO));
        // Cancelling CAMERA's request still moves the queue on to AUDIO.
        shadowOf(activity).receiveResult(nextPermissionRequest().intent, Activity.RESULT_CANCELED, null);
        assertEquals(AUDIO, answerPermission(true));
        // Only CAMERA is denied, because AUDIO was granted.
        assertEquals(Arrays.asList(false, Collections.singletonList(CAMERA)), reports);
    }

    @Test
    public void inChinaRationaleAndGuideLeadToSettings() {
        // Chinese default locale, with rationale and guide texts set for both permissions.
        Locale.setDefault(Locale.CHINA);
        PermissionManager manager = new PermissionManager(listener)
                .setTexts(CAMERA, "相机 用于拍照", "请到设置中开启相机")
                .setTexts(AUDIO, "录音 用于语音", "请到设置中开启录音");
        manager.request(activity, Arrays.asList(CAMERA, AUDIO));

        // The rationale appears before the first request, and its text is split at the space: "相机
        // 用于拍照" gives the title "相机" and the message "用于拍照".
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机", shadowOf(rationale).getTitle().toString());
        assertEquals("用于拍照", shadowOf(rationale).getMessage().toString());
        answerPermission(true);
        // Answering the request also closes the rationale dialog.
        assertFalse(rationale.isShowing());

        // Denying AUDIO brings up the guide with AUDIO's guide text instead of reporting right
        // away.
        answerPermission(false);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请到设置中开启录音", shadowOf(guide).getMessage().toString());
        // Clicking OK makes the fragment start the settings intent; idling runs the button's
        // handler.
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The data URI names this app's package, so settings opens this app's details page.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // Nothing is reported while the settings screen is open.
        assertTrue(reports.isEmpty());
        // Even a cancelled settings result finishes the queue, and AUDIO stays in the denied list.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false, Collections.singletonList(AUDIO)), reports);

        // Once prompted, the rationale shows again only when the system asks for it.
        manager.request(activity, Collections.singletonList(CAMERA));
        // No new dialog appears: once CAMERA has been prompted, asking again skips its rationale,
        // so the latest dialog is still the guide.
        assertEquals(guide, ShadowAlertDialog.getLatestAlertDialog());
        answerPermission(true);
        // Robolectric now reports that the system wants a rationale shown for CAMERA.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        manager.request(activity, Collections.singletonList(CAMERA));
        // The newest dialog is CAMERA's rationale again, and it is showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("相机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
