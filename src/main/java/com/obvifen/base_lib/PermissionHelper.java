/*
 * Shows an explanatory confirm dialog before each Android runtime-permission request, and keeps
 * per-permission state in the private "PermissionDialog" preferences file. Each check* method
 * builds a prefix such as "permission.CAMERA" that names both the string resources (.title, .desc,
 * .denied) and the preference keys: the on/off switch itself, prefix + "_counts" on the counted
 * path, and prefix + NeverRequestSuffix. When a permission is missing and its switch is on, a get*
 * method shows ConfirmDialog; confirming either hands the request, with the callback code, to the
 * Activity or PermissionActivityBaselib, or opens a ChoiceDialog pointing to the app's settings
 * page. When no request is made, PermissionCallback.getPermissions is called directly with two
 * GRANTED entries in place of a system result. Below Android 6.0 (M) the request paths return
 * without any callback and the status queries report granted.
 */
package com.obvifen.base_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Appended to a prefix to form the never-ask key; each get* listener reads prefix + this
     * suffix and, when it holds exactly "YES", offers the settings page instead of asking the
     * system.
     */
    public static final String NeverRequestSuffix = ".NeverEver";

    private static final String TAG = "Permissions";
    private static Context sContext;

    /**
     * Counts down the "count_items" preference once per call: an empty value becomes "3", later
     * calls write 2, 1 and 0, and from then on the value stays at "0". At "0" it reads the
     * "all_items" switch, which getPreferenceStatus sets to "YES" on its first read, and only logs
     * when that switch is off. Below M it stores the context and returns before touching
     * preferences.
     */
    public static void init(Context context) {

        sContext = context;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String countNumber = readPreferences(context, "count_items");
        if(countNumber == null || countNumber.equals("")){
            writePreferences(context,"count_items","3");
        }else {
           if(!countNumber.equals("0")){
                try {
                    // A non-numeric stored value makes Integer.valueOf throw
                    // NumberFormatException; it is caught and logged and the stored value stays as
                    // it was, so each later call meets the same value again.
                    int number = Integer.valueOf(countNumber)-1;
                    writePreferences(context,"count_items",""+number);
                }catch (Exception e){
                    e.printStackTrace();
                        Log.e(TAG, "Write preference error");
                }
            }else {
                if(!getPreferenceStatus(context,"all_items")){
                    Log.d(TAG, "The switch status for batch-permission-dialog has been set to OFF");
                }
            }
        }
    }


    /**
     * Every preference method opens the same private "PermissionDialog" file through the
     * application context, so keys written by one are seen by all. An absent key yields "" rather
     * than null.
     */
    public static String readPreferences(Context context,String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static void writePreferences(Context context,String key, String value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key,value);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after this call, such as the count check inside a dialog listener, already sees
        // the new value.
        editor.apply();
    }


    /**
     * Reads a YES/NO switch. A trimmed "YES" gives true and any other non-empty text gives false;
     * an absent or empty key is written as "YES" and gives true, so every switch defaults to on
     * and the first read persists that default.
     */
    public static boolean getPreferenceStatus(Context context,String key) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        if (value != null && !value.equals("")) {
            if(value.trim().equals("YES")){
                return true;
            }
            return false;
        }else{
            // 获取编辑器
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, "YES");
            editor.apply();
        }
        return true;
    }

    /**
     * Stores "YES" or "NO", which getPreferenceStatus reads back as true and false.
     */
    public static void setPreferenceStatus(Context context,String key, boolean status) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = pref.edit();
        if (status) {
            editor.putString(key, "YES");
            editor.apply();
        } else {
            editor.putString(key, "NO");
            // commit blocks until the "NO" value is written to disk, whereas the "YES" branch uses
            // the asynchronous apply.
            editor.commit();
        }
    }


    /**
     * CAMERA and CAMERA_STORAGE both lead to the camera check, which reports under
     * CAMERA_STORAGE. PHOTO_STORAGE asks for whatever photoMissingPermission still finds missing,
     * using the WRITE_EXTERNAL_STORAGE texts and switch. Any other code falls back to the storage
     * check under WRITE_EXTERNAL_STORAGE.
     */
    public static void checkStoragePermission(Context context, int callback) {

        switch (callback) {
            case PermissionCallback.CAMERA_STORAGE:
            case PermissionCallback.CAMERA:
                checkCameraStoragePermission(context);
                break;
            case PermissionCallback.PHOTO_STORAGE:
                // One prefix serves as the base of the .title and .desc resource names and as the
                // switch key, so this case shares its on/off switch with checkStoragePermission().
                String permission = "permission.WRITE_EXTERNAL_STORAGE";

                // Lists only the permissions still missing; when it is empty, the next call treats
                // the request as already granted and reports success without a dialog.
                String requestList[] = PermissionHelper.photoMissingPermission(context);
                PermissionHelper.checkPermissionsMulteCanAsk(context, requestList,
                        context.getString(ResUtil.getString(context, permission + ".title")),
                        context.getString(ResUtil.getString(context, permission + ".desc")),
                        callback, permission);
                break;

            default:
                PermissionHelper.checkStoragePermission(context);
                break;
        }
    }

    public static void checkStoragePermission(Context context) {
        String permission = "permission.WRITE_EXTERNAL_STORAGE";
        // Counted path: each check that leads to a dialog bumps
        // "permission.WRITE_EXTERNAL_STORAGE_counts". The .title text goes into the parameter
        // named desc and the .desc text into title; both keep their positions all the way to
        // ConfirmDialog.start.
        PermissionHelper.checkPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.WRITE_EXTERNAL_STORAGE, permission);
    }

    /**
     * Counted path with its own "permission.READ_MEDIA_IMAGES" switch, counter and never-ask key.
     */
    public static void checkMediaImages(Context context) {
        String permission = "permission.READ_MEDIA_IMAGES";
        PermissionHelper.checkPermissions(context,
                Manifest.permission.READ_MEDIA_IMAGES,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.READ_MEDIA_IMAGES, permission);
    }

    public static void checkReadStoragePermission(Context context) {
        String permission = "permission.READ_EXTERNAL_STORAGE";
        PermissionHelper.checkPermissions(context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.READ_EXTERNAL_STORAGE, permission);
    }

    /**
     * Requests CAMERA alone but reports under CAMERA_STORAGE; it shares the "permission.CAMERA"
     * switch and never-ask key with checkCameraPermission, while only this counted path uses
     * "permission.CAMERA_counts".
     */
    public static void checkCameraStoragePermission(Context context) {
        String permission = "permission.CAMERA";
        PermissionHelper.checkPermissions(context,
                Manifest.permission.CAMERA,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.CAMERA_STORAGE, permission);
    }

    public static void checkRecordPermission(Context context) {
        String permission = "permission.RECORD_AUDIO";
        PermissionHelper.checkPermissions(context,
                Manifest.permission.RECORD_AUDIO,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.RECORD_AUDIO, permission);
    }

    /**
     * Uncounted path: repeated checks keep showing the dialog and asking the system as long as the
     * switch is on and the never-ask flag is not "YES".
     */
    public static void checkCameraPermission(Context context) {
        String permission = "permission.CAMERA";
        PermissionHelper.checkPermissionsCanAsk(context,
                Manifest.permission.CAMERA,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.CAMERA, permission);
    }

    /**
     * Also uncounted, with its own "permission.READ_PHONE_STATE" switch.
     */
    public static void checkPhonePermission(Context context) {
        String permission = "permission.READ_PHONE_STATE";
        PermissionHelper.checkPermissionsCanAsk(context,
                Manifest.permission.READ_PHONE_STATE,
                context.getString(ResUtil.getString(context, permission + ".title")),
                context.getString(ResUtil.getString(context, permission + ".desc")),
                PermissionCallback.READ_PHONE_STATE, permission);
    }

    /**
     * Shows the confirm dialog only when the permission is missing and the prefix switch is on. A
     * granted permission and a switched-off one are both reported through
     * PermissionCallback.getPermissions with two GRANTED entries and a null permission list, so
     * the callback receives the same arguments in both cases. Reading the switch also writes "YES"
     * the first time.
     */
    public static void checkPermissionsCanAsk(Context context, String permission, String desc, String title, int callback, String prefix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        int result = context.checkSelfPermission(permission);
        Log.e("wutest1", "checkPermissionsCanAsk Check " + permission + " result: " + result);
        Log.e(TAG, "Check " + permission + " result: " + result);

        boolean canAsk = PermissionHelper.getPreferenceStatus(context, prefix);

        if (result != PackageManager.PERMISSION_GRANTED && canAsk ) {
            Log.d(TAG, permission + " is not granted: start requiring");
            Log.e("wutest1", "checkPermissionsCanAsk " + permission + " is not granted: start requiring");
            PermissionHelper.getPermissions(context, permission, desc, title, callback, prefix);
        } else {
            int[] arr = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
            // no request is made, so callback manually
            Log.e("wutest1", "getPermissions "+callback);
            PermissionCallback.getPermissions(context, callback, null, arr);
        }
    }

    /**
     * Counted variant: the counter under prefix + "_counts" rises by one each time a dialog is
     * about to be shown, before the user answers. getPermissionsWithCount reads it after that
     * increment: the first check writes 1 and asks, the second writes 2 and asks, the third writes
     * 3 and 2<3 sends the user to settings instead. Nothing here resets the counter.
     */
    public static void checkPermissions(Context context, String permission, String desc, String title, int callback, String prefix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        int result = context.checkSelfPermission(permission);
        Log.e(TAG, "wutest Check " + permission + " result: " + result);
        boolean canAsk = PermissionHelper.getPreferenceStatus(context, prefix);
        Log.e(TAG, "wutest canAsk " + canAsk);
        int count = 0;
        String keyName = prefix + "_counts";
        String countText = PermissionHelper.readPreferences(context, keyName);
        if (!countText.equals("")) {
            // A non-numeric stored count makes parseInt throw NumberFormatException out of this
            // method.
            count = Integer.parseInt(countText);

        }
        if (result != PackageManager.PERMISSION_GRANTED && canAsk ) {
            Log.d(TAG, permission + " is not granted: start requiring");
            Log.d(TAG, permission + " count "+countText);
            PermissionHelper.writePreferences(context,prefix + "_counts", String.valueOf(count+1));
            PermissionHelper.getPermissionsWithCount(context, permission, desc, title, callback, prefix);
        } else {
            // no request is made, so callback manually
            PermissionCallback.getPermissions(context, callback, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Expects a list already filtered to missing permissions: no checkSelfPermission is done, an
     * empty array counts as granted and any non-empty one as denied. The prefix switch is still
     * checked before the dialog, and this path keeps no counter.
     */
    private static void checkPermissionsMulteCanAsk(Context context, String[] permission, String desc, String title, int callback, String prefix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        int result = permission.length<1?PackageManager.PERMISSION_GRANTED:PackageManager.PERMISSION_DENIED;
        Log.e(TAG, "Check " + permission + " result: " + result);

        boolean canAsk = PermissionHelper.getPreferenceStatus(context, prefix);

        if (result != PackageManager.PERMISSION_GRANTED && canAsk ) {
            Log.d(TAG, permission + " is not granted: start requiring");
            // Reached only with at least one entry, which getPermissionsMulte needs because it
            // logs the first element.
            PermissionHelper.getPermissionsMulte(context, permission, desc, title, callback, prefix);
        } else {
            // no request is made, so callback manually
            PermissionCallback.getPermissions(context, callback, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Shows ConfirmDialog; nothing happens until the user confirms, when the listener chooses
     * between the settings dialog and a system request. The callback code doubles as the request
     * code, so the result arrives in the Activity's onRequestPermissionsResult with that code. The
     * context must be an Activity, or the cast throws ClassCastException once the user confirms.
     */
    public static void getPermissions(Context context, String permissionName, String desc, String title, final int callback, final String prefix) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Log.e("wutest1", "getPermissions get " + permissionName + " dialog begins");
        Log.d(TAG, "get " + permissionName + " dialog begins");
        ConfirmDialog.start(context,
                new X3DListener() {
                    @Override
                    public void x3dCallback() {
                        Log.d(TAG, "will start requiring " + permissionName);
                        Log.e("wutest1", "getPermissions " + "will start requiring " + permissionName);

                        // A never-ask flag of exactly "YES" skips the system request; the listener
                        // then only offers the app settings page, with prefix + ".denied" as its
                        // message.
                        String isNeverRequest = PermissionHelper.readPreferences(context, prefix + NeverRequestSuffix);
                        Log.e("wutest1", "getPermissions " + "readPreferences " + prefix + NeverRequestSuffix);
                        if (isNeverRequest != null && isNeverRequest.equals("YES")) {
                            Log.e("wutest1", "getPermissions " + "isNeverRequest.equals(\"YES\")"+permissionName);
                            PermissionHelper.permissionDenied(context,
                                    context.getString(ResUtil.getString(context, "permission.SetingNotice.title")),
                                    context.getString(ResUtil.getString(context, prefix + ".denied")),
                                    "x3dgame_choice_setting",
                                    null,
                                    false);
                            return;
                        }

                        Log.e("wutest1", String.format("PermissionHelper --> getPermissions --> x3dCallback2: isNeverRequest: %s", isNeverRequest));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            return;
                        }
                        ((Activity) context).requestPermissions(new String[]{permissionName}, callback);
                        Log.i(TAG, String.format("PermissionHelper --> getPermissions --> x3dCallback2: isNeverRequest: %s", isNeverRequest));
                    }
                }, desc, title);
    }

    /**
     * Like getPermissions, but the listener also sends the user to the settings dialog once the
     * prefix + "_counts" value exceeds 2, and asks through PermissionActivityBaselib instead of
     * calling Activity.requestPermissions itself.
     */
    public static void getPermissionsWithCount(Context context, String permissionName, String desc, String title, final int callback, final String prefix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Log.d(TAG, "get " + permissionName + " dialog begins");

        ConfirmDialog.start(context,
                new X3DListener() {
                    @Override
                    public void x3dCallback() {
                        Log.d(TAG, "will start requiring " + permissionName);
                        String isNeverRequest = PermissionHelper.readPreferences(context, prefix + NeverRequestSuffix);
                        String keyName = prefix + "_counts";
                        String countText = PermissionHelper.readPreferences(context, keyName);
                        // An absent counter is read as 0, so a call without a prior
                        // checkPermissions still asks the system.
                        if (countText.equals("")) {
                            countText = "0";
                        }
                        int count = Integer.parseInt(countText);
                        // The count read here already includes the increment made in
                        // checkPermissions, e.g. 3 on the third dialog, which takes this branch.
                        if ((isNeverRequest != null && isNeverRequest.equals("YES")) || 2<count) {
                            Log.e("wutest1", "getPermissions " + "isNeverRequest.equals(\"YES\")"+permissionName);
                            PermissionHelper.permissionDenied(context,
                                    context.getString(ResUtil.getString(context, "permission.SetingNotice.title")),
                                    context.getString(ResUtil.getString(context, prefix + ".denied")),
                                    "x3dgame_choice_setting",
                                    null,
                                    false);
                            return;
                        }
                        // Same precondition as getPermissions: context must be an Activity.
                        PermissionActivityBaselib.requestPermission((Activity) context, new String[]{permissionName}, callback);
                    }
                }, desc, title);
    }

    /**
     * Multi-permission form of getPermissions: one confirm dialog, one never-ask key for the whole
     * list, and all listed permissions requested together under the single callback code. The
     * array must hold at least one entry, or reading its first element throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void getPermissionsMulte(Context context, String[] permissionNameArr, String desc, String title, final int callback, final String prefix) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Log.d(TAG, "get " + "permissionNameArr0:"+permissionNameArr[0] + " dialog begins");

        ConfirmDialog.start(context,
                new X3DListener() {
                    @Override
                    public void x3dCallback() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            return;
                        }

                        String isNeverRequest = PermissionHelper.readPreferences(context, prefix + NeverRequestSuffix);
                        if (isNeverRequest != null && isNeverRequest.equals("YES")) {
                            PermissionHelper.permissionDenied(context,
                                    context.getString(ResUtil.getString(context, "permission.SetingNotice.title")),
                                    context.getString(ResUtil.getString(context, prefix + ".denied")),
                                    "x3dgame_choice_setting",
                                    null,
                                    false);
                            return;
                        }
                        Log.i(TAG, String.format("PermissionHelper --> getPermissions --> x3dCallback2: isNeverRequest: %s", isNeverRequest));


                        // Unlike the other request paths, the context is passed on without an
                        // Activity cast.
                        PermissionActivityBaselib.requestPermission(context, permissionNameArr, callback);

                    }
                }, desc, title);
    }


    /**
     * Asks without any dialog, switch or counter, and only when the system would show a rationale,
     * i.e. after an earlier denial without "don't ask again". A missing permission that was never
     * asked, or was denied for good, gets the same two GRANTED entries as a granted one, and no
     * request is made.
     */
    public static void checkPermissionsMute(Context context, String permission, int callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int result = context.checkSelfPermission(permission);
        Log.e(TAG, "Check " + permission + " result: " + result);

        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, permission + " is not granted: start requiring");
            // The Activity cast is reached only when the permission is missing.
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                Log.d(TAG, "will start requiring " + permission);
                PermissionActivityBaselib.requestPermission(context, new String[]{permission}, callback);
            } else {
                // no request is made, so callback manually
                PermissionCallback.getPermissions(context, callback, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        } else {
            // no request is made, so callback manually
            PermissionCallback.getPermissions(context, callback, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }

    }

    /**
     * Returns the status found before any request; a request started here completes later through
     * the callback and does not change the returned value. With check set and a rationale due, it
     * starts the uncounted dialog path.
     */
    public static int getPermissionStatus(Context context, String permission, boolean check) {

        int result = PackageManager.PERMISSION_GRANTED;

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return result;
        }

        result = context.checkSelfPermission(permission);

        Log.d(TAG, "Check " + permission + " result: " + result);

        if (result != PackageManager.PERMISSION_GRANTED && check) {
            Log.d(TAG, permission + " is negative");
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                Log.d(TAG, "will start requiring " + permission);
                int callback = PermissionCallback.permissionMap(permission);
                // Drops the first 8 characters: "android.permission.CAMERA" becomes
                // "permission.CAMERA", the same prefix checkCameraPermission uses, so both share
                // resources and switch.
                String prefix = permission.substring(8);
                PermissionHelper.checkPermissionsCanAsk(context,
                        permission,
                        context.getString(ResUtil.getString(context, prefix + ".title")),
                        context.getString(ResUtil.getString(context, prefix + ".desc")),
                        callback, prefix);
            } else {
                Log.e(TAG, "will not start requiring " + permission + " since system said no");
            }
        }

        return result;
    }

    /**
     * Shows ChoiceDialog whose confirm action opens this app's details page in system Settings via
     * a "package:" URI built from getPackageName(); the title, text, button labels and cancelable
     * flag are passed through unchanged.
     */
    public static void permissionDenied(final Context context, String title, String desc, String ok, String no, boolean cancelable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        X3DListener listenerDenied = new X3DListener() {
            @Override
            public void x3dCallback() {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        };
        Log.e("wutest1", "permissionDenied");
        ChoiceDialog.start(context, listenerDenied, title, desc, ok, no, cancelable);
    }

    /**
     * Same settings shortcut, passing null for both button labels.
     */
    public static void permissionDenied(final Context context, String title, String desc, boolean cancelable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ChoiceDialog.start(context, new X3DListener() {
            @Override
            public void x3dCallback() {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        }, title, desc, null, null, cancelable);
    }

     /**
      * Lists WRITE_EXTERNAL_STORAGE, then CAMERA, each only if not yet granted; below M the array
      * is empty, which checkPermissionsMulteCanAsk treats as granted.
      */
     public static String[] cameraMissingPermission(Context context) {
        // collect the permissions that are not granted yet
        List<String> applyList = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                applyList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                applyList.add(Manifest.permission.CAMERA);
            }

        }

        return applyList.toArray(new String[applyList.size()]);
    }

    /**
     * Lists WRITE_EXTERNAL_STORAGE and, from Android 13, READ_MEDIA_IMAGES, each only when
     * missing; e.g. on Android 13 with storage granted but images not, the result holds just
     * READ_MEDIA_IMAGES.
     */
    public static String[] photoMissingPermission(Context context) {
        // collect the permissions that are not granted yet
        List<String> applyList = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                applyList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // READ_MEDIA_IMAGES exists from Android 13; earlier versions never check or request
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (context.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    applyList.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
            }

        }

        return applyList.toArray(new String[applyList.size()]);
    }


    /**
     * Pure status check with no dialog or preference writes; below M every permission counts as
     * granted.
     */
    public static boolean hasPermissions(Context context, String permission) {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return true;
        }
        return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }


}
