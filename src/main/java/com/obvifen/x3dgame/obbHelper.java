package com.obvifen.x3dgame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Finds the main expansion (obb) file and reads the manifest switch for obb loading.
 */
public class obbHelper {

    /**
     * The main expansion file in the app's obb folder, e.g.
     * <external storage>/Android/obb/com.example/main.3.com.example.obb; the folder is made when
     * missing, as getObbDir does. Null when the package can't be found.
     */
    public static String GetObbPath(Context ctx) {
        try {
            String packageName = ctx.getPackageName();
            long versionCode = ctx.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
            File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
            obbDir.mkdirs();
            return obbDir.getPath() + "/main." + versionCode + "." + packageName + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The manifest switch "OpenObb", read as the activity reads its other switches.
     */
    public static boolean IsOpenObb(Context ctx) {
        return ((X3DGameActivity) ctx).GetSettingFlag("OpenObb");
    }
}
