/*
 * Robolectric tests of the permission flow driven from X3DGameActivity. Each system request is
 * preceded by an explanation dialog and made through PermissionActivityBaselib. Per-permission ask
 * counters and never-ask marks are kept in preferences, and a settings dialog replaces the request
 * once asking no longer helps. The helpers idle the main looper so that posted dialog work, and
 * the effects of a button click, have happened before anything is checked. Dialogs are compared as
 * "title|message|positive button", and preferences are read through
 * PermissionHelper.readPreferences; the tests expect "" where nothing was written.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String CAMERA_ASK = "Camera|The game uses the camera to take a photo.|OK";
    private static final String CAMERA_SETTINGS = "Permission needed|Camera access is off. Turn it on in Settings to take a photo.|Settings";
    private static final String MEDIA_ASK = "Photos|The game reads your photos so you can pick a picture.|OK";

    private static AlertDialog latest() {
        // Idling first makes sure a dialog posted to the main thread exists before the shadow's
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Title, message and positive button of a dialog. */
    private static String shown(AlertDialog d) {
        // Joining the three texts lets one assertEquals check them all, e.g. against CAMERA_ASK.
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage() + "|" + d.getButton(DialogInterface.BUTTON_POSITIVE).getText();
    }

    private static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String pref(X3DGameActivity a, String key) {
        return PermissionHelper.readPreferences(a, key);
    }

    @Test
    public void openCameraAsksCameraThenSettingsOnThirdAskThenMedia() {
        // The flag is static and shared by every test in the JVM, and it is asserted below, so it
        // starts reset.
        ChoiceDialog.resumeFromChoiceDialog = false;
        ActivityController<X3DGameActivity> c = Robolectric.buildActivity(X3DGameActivity.class).setup();
        X3DGameActivity a = c.get();
        // Right after setup, count_items already holds "3"; the resume after the trip to settings
        // expects it to drop to "2".
        assertEquals("3", pref(a, "count_items"));
        // The first two asks for an ungranted camera each show the explanation dialog and then
        // start PermissionActivityBaselib with only CAMERA, which requests it under code 4206.
        for (int ask = 1; ask <= 2; ask++) {
            a.openCamera();
            AlertDialog d = latest();
            assertEquals(CAMERA_ASK, shown(d));
            confirm(d);
            Intent req = shadowOf(a).getNextStartedActivity();
            assertEquals(PermissionActivityBaselib.class.getName(), req.getComponent().getClassName());
            assertArrayEquals(new String[]{CAMERA}, req.getStringArrayExtra(PermissionActivityBaselib.KEY_PERMISSIONS));
            PermissionActivityBaselib pa = Robolectric.buildActivity(PermissionActivityBaselib.class, req).setup().get();
            assertEquals(4206, shadowOf(pa).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{CAMERA}, shadowOf(pa).getLastRequestedPermission().requestedPermissions);
            // Cleared so that the next round, and the third ask, see only the activities they
            // started themselves.
            shadowOf(a).clearNextStartedActivities();
        }
        // third ask of the still-missing camera: confirming leads to the settings dialog
        a.openCamera();
        confirm(latest());
        AlertDialog choice = latest();
        assertEquals(CAMERA_SETTINGS, shown(choice));
        // Showing the settings dialog starts nothing; only confirming it opens the app-details
        // settings screen for this package.
        assertNull(shadowOf(a).getNextStartedActivity());
        confirm(choice);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // The flag is set on the way to settings and cleared by the pause and resume below, which
        // is how a return from settings is told apart from other resumes.
        assertTrue(ChoiceDialog.resumeFromChoiceDialog);
        // back from settings: onResume re-runs PermissionHelper.init, which lowers the count
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(ChoiceDialog.resumeFromChoiceDialog);
        assertEquals("2", pref(a, "count_items"));

        // Once the camera is granted, openCamera goes straight to the photos explanation.
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        a.openCamera();
        assertEquals(MEDIA_ASK, shown(latest()));
    }

    @Test
    public void askCountNeverAskMarkAndSwitch() {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        String p = "permission.CAMERA";
        a.openCamera();
        AlertDialog ask = latest();
        assertEquals(CAMERA_ASK, shown(ask));
        // The counter rises when the ask dialog is shown, before it is confirmed.
        assertEquals("1", pref(a, p + "_counts"));
        // a never-ask mark sends even the first ask to the settings dialog, read when confirming
        PermissionHelper.writePreferences(a, p + PermissionHelper.NeverRequestSuffix, "YES");
        confirm(ask);
        assertEquals(CAMERA_SETTINGS, shown(latest()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // switched off (as after a grant): no camera ask and no count; the manual callback
        // goes on to the media step
        PermissionHelper.setPreferenceStatus(a, p, false);
        a.openCamera();
        // With the camera switched off, its counter stays at 1, and the media ask starts its own
        // counter at 1.
        assertEquals("1", pref(a, p + "_counts"));
        assertEquals(MEDIA_ASK, shown(latest()));
        assertEquals("1", pref(a, "permission.READ_MEDIA_IMAGES_counts"));
    }

    @Test
    public void singleCallbackMarksNeverAskAfterSecondDenialOnly() {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        String never = "permission.CAMERA" + PermissionHelper.NeverRequestSuffix;
        int denied = PackageManager.PERMISSION_DENIED;
        // no count stored reads as 0
        PermissionCallback.dealWithSingleCallback(a, CAMERA, denied);
        assertEquals("", pref(a, never));
        PermissionHelper.writePreferences(a, "permission.CAMERA_counts", "1");
        PermissionCallback.dealWithSingleCallback(a, CAMERA, denied);
        assertEquals("", pref(a, never));
        // the system would still explain: not a never-ask
        PermissionHelper.writePreferences(a, "permission.CAMERA_counts", "2");
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionCallback.dealWithSingleCallback(a, CAMERA, denied);
        assertEquals("", pref(a, never));
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        PermissionCallback.dealWithSingleCallback(a, CAMERA, denied);
        assertEquals("YES", pref(a, never));
        // a grant switches asking off
        PermissionCallback.getPermissions(a, PermissionCallback.CAMERA, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(PermissionHelper.getPreferenceStatus(a, "permission.CAMERA"));
    }

    @Test
    public void requestActivityDropsResultOfOlderRequest() {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        // A second request replaces the pending one. A result with the older CAMERA code is
        // ignored: the activity keeps running and nothing is stored. Only the RECORD_AUDIO result
        // finishes it, storing "NO" for that permission.
        PermissionActivityBaselib.requestPermission(a, new String[]{CAMERA}, PermissionCallback.CAMERA);
        Intent older = shadowOf(a).getNextStartedActivity();
        PermissionActivityBaselib.requestPermission(a, new String[]{Manifest.permission.RECORD_AUDIO}, PermissionCallback.RECORD_AUDIO);
        PermissionActivityBaselib pa = Robolectric.buildActivity(PermissionActivityBaselib.class, older).setup().get();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        pa.onRequestPermissionsResult(PermissionCallback.CAMERA, new String[]{CAMERA}, granted);
        assertFalse(pa.isFinishing());
        assertEquals("", pref(a, "permission.CAMERA"));
        pa.onRequestPermissionsResult(PermissionCallback.RECORD_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, granted);
        assertTrue(pa.isFinishing());
        assertEquals("NO", pref(a, "permission.RECORD_AUDIO"));
    }

    @Test
    public void photoStorageOpensTheLibraryWithMediaImagesOnAndroid13() {
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        // READ_MEDIA_IMAGES is already granted, yet the photo-storage check still asks for
        // WRITE_EXTERNAL_STORAGE, and denying it still opens the picker with ACTION_PICK.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PermissionHelper.checkStoragePermission(a, PermissionCallback.PHOTO_STORAGE);
        confirm(latest());
        Intent req = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, req.getStringArrayExtra(PermissionActivityBaselib.KEY_PERMISSIONS));
        PermissionActivityBaselib pa = Robolectric.buildActivity(PermissionActivityBaselib.class, req).setup().get();
        // the legacy write permission is never granted from Android 13
        pa.onRequestPermissionsResult(PermissionCallback.PHOTO_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
    }
}
