/*
 * Handles Android runtime-permission results by request code, records each grant or denial in
 * preferences through PermissionHelper, and for batch codes requests a second permission once the
 * first is granted. getPermissions only ever reads grantResults[0] and passes it to
 * dealWithSingleCallback or dealWithBatchCallback. The batch codes form chains:
 * BATCH_READ_EXTERNAL_STORAGE asks next for CAMERA under BATCH_CAMERA, which asks for RECORD_AUDIO
 * under BATCH_RECORD_AUDIO, which ends the chain. On API 23 and up, the denial paths cast the
 * context to Activity, so callers must pass an Activity. permissionMap turns five permission
 * strings back into their single codes.
 */
package com.obvifen.base_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Request codes are split by range: 4201 to 4207 for single or combined requests, and 4211 to 4215
 * for batch steps. Each batch code is its single code plus 10, for example CAMERA 4201 and
 * BATCH_CAMERA 4211.
 */
public class PermissionCallback {
    private static final String TAG = "Permissions";

    public static final int READ_PHONE_STATE = 4202;
    public static final int CAMERA = 4201;
    public static final int RECORD_AUDIO = 4203;
    public static final int WRITE_EXTERNAL_STORAGE = 4204;
    public static final int READ_EXTERNAL_STORAGE = 4205;

    public static final int CAMERA_STORAGE = 4206;
    public static final int PHOTO_STORAGE = 4207;
    public static final int BATCH_CAMERA = 4211;
    public static final int BATCH_READ_PHONE_STATE = 4212;
    public static final int BATCH_RECORD_AUDIO = 4213;
    public static final int BATCH_WRITE_EXTERNAL_STORAGE = 4214;
    public static final int BATCH_READ_EXTERNAL_STORAGE = 4215;


    //android 13 及以上
    public static final int READ_MEDIA_IMAGES = 4216;
    public static final int MICROPHONECODE = 4221;

    //处理权限回调
    public static void getPermissions(Context context, int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "getPermissionsResult requestCode = " + requestCode);
        // An empty array comes back when the request is interrupted, and this return keeps every
        // grantResults[0] read below in bounds.
        if (grantResults == null || grantResults.length == 0) {
            Log.d(TAG, "grantResults == null");
            return;
        }

        switch (requestCode) {
            case CAMERA:
                // CAMERA permission
                dealWithSingleCallback(context, Manifest.permission.CAMERA, grantResults[0]);
                break;
            case WRITE_EXTERNAL_STORAGE:
                // WRITE_EXTERNAL_STORAGE permission
                dealWithSingleCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults[0]);
                break;
            case READ_EXTERNAL_STORAGE:
                // READ_EXTERNAL_STORAGE permission
                dealWithSingleCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, grantResults[0]);
                break;
            case RECORD_AUDIO:
                // RECORD_AUDIO permission
                dealWithSingleCallback(context, Manifest.permission.RECORD_AUDIO, grantResults[0]);
                break;
            case READ_MEDIA_IMAGES:
                dealWithSingleCallback(context, Manifest.permission.READ_MEDIA_IMAGES, grantResults[0]);
                break;
            case BATCH_CAMERA:
                //处理相机权限，然后申请录音权限
                dealWithBatchCallback(context, Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO, BATCH_CAMERA,
                                BATCH_RECORD_AUDIO, grantResults[0], false);
                break;
            case BATCH_READ_EXTERNAL_STORAGE:
                //处理CAMERA
                dealWithBatchCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, BATCH_READ_EXTERNAL_STORAGE,
                        BATCH_CAMERA, grantResults[0], false);
                break;
            case BATCH_READ_PHONE_STATE://合并权限
                // The first step of the phone-state chain: WRITE_EXTERNAL_STORAGE follows under
                // BATCH_WRITE_EXTERNAL_STORAGE.
                dealWithBatchCallback(context, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        BATCH_READ_PHONE_STATE,
                        BATCH_WRITE_EXTERNAL_STORAGE, grantResults[0], false);
                break;
            case BATCH_RECORD_AUDIO:
                //处理录音权限回调
                dealWithBatchCallback(context, Manifest.permission.RECORD_AUDIO,
                        null,
                        BATCH_RECORD_AUDIO,
                        0, grantResults[0], false);
                break;
            case BATCH_WRITE_EXTERNAL_STORAGE:
                //处理写权限回调
                dealWithBatchCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                      Manifest.permission.READ_EXTERNAL_STORAGE,
                                      BATCH_WRITE_EXTERNAL_STORAGE, 0, grantResults[0], true);
                break;

            case PHOTO_STORAGE://获取相册请求
                Log.i(TAG, String.format("getPermissions.PHOTO_STORAGE--> requestCode = %s, permissions.Length= %s, grantResults0= %s", requestCode, permissions == null ? 0 : permissions.length, grantResults[0]));
                // From API 33 the photo library needs READ_MEDIA_IMAGES, as on the camera path;
                // the legacy write-storage permission is never granted there.
                String photoPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
                // The grant result is ignored here, and the real permission state is checked again
                // instead.
                if (PermissionHelper.hasPermissions(context, photoPermission)) {
                    ImagePickerHelper.openPhotoLibrary();
                } else {
                    Log.i(TAG, "相册权缺少读写权限");
                    // PERMISSION_DENIED forces the denied path, because the grant result here is not
                    // used.
                    dealWithSingleCallback(context, photoPermission, PackageManager.PERMISSION_DENIED);
                }
                break;
            case CAMERA_STORAGE://请求相机
                Log.i(TAG, String.format("getPermissions.CAMERA_STORAGE--> requestCode = %s, permissions.Length= %s, grantResults0= %s", requestCode, permissions == null ? 0 : permissions.length, grantResults[0]));
                // On API 33 and up, after CAMERA the next request is READ_MEDIA_IMAGES under its
                // single code, which ends in dealWithSingleCallback. On earlier APIs it goes to
                // BATCH_WRITE_EXTERNAL_STORAGE, which then asks for READ_EXTERNAL_STORAGE without
                // a dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    dealWithBatchCallback(context, Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_IMAGES, CAMERA,
                            READ_MEDIA_IMAGES, grantResults[0], false);
                }else {
                    dealWithBatchCallback(context, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, CAMERA,
                            BATCH_WRITE_EXTERNAL_STORAGE, grantResults[0], false);
                }
                break;
        }

    }

    //单独处理单个回调
    static void dealWithSingleCallback(Context context, String permission, int grantResult) {

        // Below API 23 permissions are granted at install time, so the method does nothing there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.e("wutest1", "dealWithSingleCallback");
            // Dropping the first 8 characters strips "android.", so "android.permission.CAMERA"
            // becomes "permission.CAMERA". That name is the prefix of the preference keys.
            String permissionName = permission.substring(8);

            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                //用户同意权限后的回调
                Log.e("wutest1", permissionName + " granted or granted once");
                Log.d(TAG, permissionName + " granted or granted once");
                // A grant clears the stored status for this permission, so later checks do not
                // treat it as blocked.
                PermissionHelper.setPreferenceStatus(context, permissionName, false);

            } else {
                Log.e(TAG, permissionName + " denied by dealWithSingleCallback");
                Log.e("wutest1", permissionName + " denied by dealWithSingleCallback");
                // 用戶拒绝，再次检查用户是否选择了不再询问(如果用户之前选择了neverAsk，就会返回false)
                if (!((Activity)context).shouldShowRequestPermissionRationale(permission)) {

                    Log.d(TAG, "_1_ " + permissionName + ".NeverEver");
                    Log.e("wutest1", permissionName + ".NeverEver 保存本地并不再提示");

                    // 用戶拒绝，并选择了“neverAsk”
                    String permissionCounts = PermissionHelper.readPreferences(context, permissionName + "_counts");
                    // A missing counter reads as an empty string and is treated as zero denials. A
                    // value that is not numeric would make parseInt throw.
                    if ("".equals(permissionCounts)) permissionCounts = "0";
                    // The counter is only read here and never incremented, so it must be kept up
                    // to date elsewhere.
                    int hasDeniedCounts = Integer.parseInt(permissionCounts);

                    //拒绝次数大于1时才记录为不再提示
                    if (hasDeniedCounts > 1) {
                        PermissionHelper.writePreferences(context, permissionName + PermissionHelper.NeverRequestSuffix, "YES");
                    }
                }
            }
        }
    }

    /**
     * Works like dealWithSingleCallback for the first permission. On a grant it immediately
     * requests permission2 under permissionCode2. A null permission2 ends the chain.
     */
    private static void dealWithBatchCallback(Context context, String permission, String permission2, int permissionCode, int permissionCode2, int grantResult, boolean hasAlert) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String permissionName = permission.substring(8);
            if (grantResult == PackageManager.PERMISSION_GRANTED) {

                //用户同意权限后的回调
                Log.d(TAG, permissionName + " granted or granted once");
                PermissionHelper.setPreferenceStatus(context, permissionName, false);

                //开始申请第二个
                if (permission2 != null && permission2.length() > 8) {
                    String permissionName2 = permission2.substring(8);

                    // When hasAlert is false, the next request shows the title and description
                    // dialog. When it is true, the request goes out with no explanation.
                    if (!hasAlert) {
                        PermissionHelper.checkPermissions(context, permission2,
                                context.getString(ResUtil.getString(context, permissionName2 + ".title")),
                                context.getString(ResUtil.getString(context, permissionName2 + ".desc")),
                                permissionCode2, permissionName2);
                    } else {
                        //写入权限，第一次提示。然后处理再申请 读取权限，不再提示
                        PermissionHelper.checkPermissionsMute(context, permission2, permissionCode2);
                    }
                }
            } else {
                // 用戶拒绝，再次检查用户是否选择了不再询问(如果用户之前选择了neverAsk，就会返回false)
                if (!((Activity)context).shouldShowRequestPermissionRationale(permission)) {

                    Log.e(TAG, permissionName + " denied");

                    // Unlike the single path, the never-request flag is written on the first
                    // never-ask denial, with no check of the denial count.
                    PermissionHelper.writePreferences(context, permissionName + PermissionHelper.NeverRequestSuffix, "YES");
                }
            }
        }
    }

    //弹出引导去设置窗口
    private static void showAlertDialog(Context context) {

        // The stored "count_items" value decides the last argument passed to permissionDenied.
        String countItems = PermissionHelper.readPreferences(context, "count_items");
        Log.d("Permissions", "count_items is " + countItems);

        // Only an exact "0" selects true. Any other value, including an empty string, selects
        // false.
        if (countItems.equals("0")) {
            PermissionHelper.permissionDenied(context, "all_items", context.getString(ResUtil.getString(context,"permission.denied.alert")),
                    "x3dgame_choice_setting", null, true);
        } else {
            PermissionHelper.permissionDenied(context, "all_items", context.getString(ResUtil.getString(context,"permission.denied.alert")),
                    "x3dgame_choice_setting", null, false);
        }
    }

    /**
     * Returns the single-request code for a permission string, or -1 for any permission not
     * listed. For example, READ_MEDIA_IMAGES gives -1.
     */
    public static int permissionMap(String permission) {
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            return READ_PHONE_STATE;
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            return CAMERA;
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return RECORD_AUDIO;
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return WRITE_EXTERNAL_STORAGE;
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return READ_EXTERNAL_STORAGE;
        }
        return -1;
    }
}
