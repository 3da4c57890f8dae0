/*
 * Requests runtime permissions and passes the outcome to PermissionCallback.getPermissions.
 * requestPermission stores the request code in a static field and starts this activity with the
 * permission names as an extra. onCreate then requests them, and onRequestPermissionsResult
 * forwards the result and finishes. Below API 23 no request is made, and each permission is
 * reported with grant value 0, which equals PackageManager.PERMISSION_GRANTED.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.platinfo.api.JHqdazzleActivity;

public class PermissionActivityBaselib extends JHqdazzleActivity {

    public static final String KEY_PERMISSIONS = "permissions";
    /**
     * Shared between requestPermission and the activity. A later request overwrites it, and only
     * results carrying the latest code are forwarded.
     */
    private static int sRequestCode = 1;

    public PermissionActivityBaselib() {
        super(0);
    }

    /**
     * 请求处理权限
     */

    public static void requestPermission(Context context, String[] permissionNames, int requestCode) {
        Log.i("BaseLib", "PermissionActivityBaselib.requestPermission.requestCode:" + requestCode);
        sRequestCode = requestCode;
        Intent intent = new Intent(context, PermissionActivityBaselib.class);
        intent.putExtra(KEY_PERMISSIONS, permissionNames);
        // NEW_TASK lets a non-Activity context start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BaseLib", "PermissionActivityBaselib.onCreate");
        // Launched without the permission list, it closes at once.
        if (!getIntent().hasExtra(KEY_PERMISSIONS)) {
            finish();
            return;
        }

        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, sRequestCode);
        } else {
            int[] grantResult = new int[permissions.length];
            PermissionCallback.getPermissions(this, sRequestCode, permissions, grantResult);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("BaseLib", "PermissionActivityBaselib.onRequestPermissionsResult.requestCode:" + requestCode);
        // Results with any other code are dropped, and the activity stays open.
        if (requestCode != sRequestCode) return;
        PermissionCallback.getPermissions(this, sRequestCode, permissions, grantResults);
        finish();
    }
}
