/*
 * Gathers static helpers for device facts, language choice, asset export and simple dialogs.
 * Almost everything reads the context stored by init, so init must run first, and showProgress and
 * closeProgress cast that context to an Activity. The language lives in two places: the sLanguage
 * field that ResUtil.getString reads for string suffixes, and a saved preference that
 * getLocalLanguage prefers over the system locale. Asset export walks folders recursively and
 * sends every file through copy. The waiting dialog is kept in one static field, which
 * showProgress and closeProgress swap on the UI thread.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, file, language and UI helpers the game calls through X3DGameActivity.
 */
public class Unity3DHelper {

    private static final String TAG = "Unity3DHelper";
    private static final int BASE_LIB_VERSION = 10;
    /**
     * One preference file holds both the saved language and the per-install id.
     */
    private static final String PREFS = "Unity3DHelper";

    private static Context sContext = null;
    /**
     * Starts empty; setLanguage sets it, and ResUtil.getString reads it through getLanguage.
     */
    private static String sLanguage = "";
    /**
     * Holds at most one waiting dialog: showProgress replaces it and closeProgress clears it, both
     * on the UI thread.
     */
    private static Dialog sProgressDialog = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static int getBaseLibVersion() {
        return BASE_LIB_VERSION;
    }

    // ---- language ----

    /**
     * The language ResUtil.getString looks for, e.g. "en" for the strings "name_en".
     */
    public static void setLanguage(String language) {
        // Only the field changes here, so a choice that must survive a restart also needs
        // saveLanguage.
        sLanguage = language;
    }

    static String getLanguage() {
        return sLanguage;
    }

    /**
     * The saved choice, else the system locale mapped onto the string suffixes: zh-TW, zh-HK and
     * zh-Hant give "csp", other Chinese "zh", Korean "ko", Thai "th", Vietnamese "vn", anything
     * else "en".
     */
    public static String getLocalLanguage() {
        String saved = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("language", "");
        // An empty saved value means no choice was stored, so the locale decides.
        if (!saved.isEmpty()) {
            return saved;
        }
        Locale locale = Locale.getDefault();
        switch (locale.getLanguage()) {
            case "zh":
                String country = locale.getCountry();
                // Country or script alone is enough, e.g. zh_SG with script Hant still gives "csp"
                // even though its country is neither TW nor HK.
                return country.equals("TW") || country.equals("HK") || locale.getScript().equals("Hant") ? "csp" : "zh";
            case "ko":
                return "ko";
            case "th":
                return "th";
            case "vi":
                return "vn";
            default:
                return "en";
        }
    }

    public static void saveLanguage(String language) {
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a later getLocalLanguage in this process already sees the value. sLanguage is not
        // touched, so ResUtil keeps the old suffix until setLanguage runs.
        sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("language", language).apply();
    }

    // ---- device ----

    public static String getDeviceId() {
        return DeviceInfoManager.getDeviceId(sContext);
    }

    /**
     * An id made once for this install and kept in the preferences.
     */
    public static String GetSingalDeviceid() {
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("single_device_id", "");
        // A random UUID is made and saved only the first time; clearing the app's data or
        // reinstalling removes the preference, and a new id follows.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("single_device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceModelWithManu() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getNumberOfCPUCores() {
        // Counts the processors the runtime reports as available, which can be fewer than those
        // physically present.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest cpuinfo_max_freq of all cores, in kHz, or -1 when none can be read.
     */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // Core numbers 0 to n-1 follow getNumberOfCPUCores, so cores it doesn't count are never
        // read.
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // A missing or empty file, or text that is not a number, throws and skips that
                // core; e.g. 1800000 and 2400000 give 2400000.
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (Exception e) {
                // this core gives no frequency
            }
        }
        return max;
    }

    public static long getNativeHeapAllocateSize() {
        // These three figures are bytes of the native heap, not of the Java heap.
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getSDCardAvailaleSize() {
        // getAvailableBytes counts only the blocks the app may use, which can be fewer than the
        // free blocks.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static boolean checkSDCardUsable() {
        // Only the plain mounted state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Available memory in bytes.
     */
    public static long getVailMemory() {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is the system-wide available memory, not this process's free heap.
        return info.availMem;
    }

    /**
     * Real metrics cover the whole display, system decorations included, unlike the resource
     * metrics the getScreenMetrics pair uses.
     */
    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The whole screen, system bars included.
     */
    public static float getScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    /**
     * The area the app may draw in.
     */
    public static float getScreenMetricsWidth() {
        // Resource metrics can leave out system bars, so these can be smaller than getScreenWidth
        // and getScreenHeight.
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenMetricsHeight() {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenInches() {
        DisplayMetrics metrics = getRealMetrics();
        // Pixels divided by dots per inch give inches on each axis, and the diagonal follows
        // Pythagoras, e.g. 1080/400 = 2.7 and 2340/400 = 5.85 give about 6.44.
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getDPI() {
        // densityDpi is the bucketed density class, not the physical xdpi and ydpi that
        // getScreenInches uses.
        return sContext.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, so with
            // several networks the first IPv4 address found wins and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so the Wi-Fi, mobile and
        // internet checks all see null.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The mobile generation of the active network: 2, 3 or 4, or 0 when it is not mobile or is of
     * another generation (5G, unknown).
     */
    private static int getMobileGeneration() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Only the subtypes listed here map to a generation; any other subtype value falls to the
        // default 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    public static boolean is2GConnected() {
        // Each generation check calls getMobileGeneration again, so it reflects the network at
        // that moment.
        return getMobileGeneration() == 2;
    }

    public static boolean is3GConnected() {
        return getMobileGeneration() == 3;
    }

    public static boolean is4GConnected() {
        return getMobileGeneration() == 4;
    }

    public static boolean isInternetConnected() {
        return getActiveNetwork() != null;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The battery level in percent that BatteryReceiver last heard.
     */
    public static int getLevel() {
        // Stays 0 until a BatteryReceiver has received a broadcast.
        return BatteryReceiver.level;
    }

    // ---- files ----

    /**
     * The root the game's exported files live under, ending in "/".
     */
    public static String getSdcardRootPath() {
        // App-specific external storage needs no storage permission and is removed with the app.
        return sContext.getExternalFilesDir(null).getPath() + "/";
    }

    /**
     * The whole asset, or null when it can't be read.
     */
    public static byte[] readBytesFromAssets(String fileName) {
        try (InputStream in = sContext.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readBytesFromAssets " + fileName + " failed: " + e);
            return null;
        }
    }

    public static boolean exportResourceFile(String resourcePath, boolean isOverwrite) {
        // The relative path is kept under the root, e.g. "cfg/a.txt" becomes root + "cfg/a.txt".
        return exportResourceFile2OtherPath(resourcePath, getSdcardRootPath(), isOverwrite);
    }

    /**
     * Copies the asset resourcePath to destPath/resourcePath. An existing file is kept unless
     * isOverwrite; that still answers true. False when the asset can't be read or written.
     */
    public static boolean exportResourceFile2OtherPath(String resourcePath, String destPath, boolean isOverwrite) {
        File dest = new File(destPath, resourcePath);
        // Keeping an existing file returns true without checking that the asset exists.
        if (dest.exists() && !isOverwrite) {
            return true;
        }
        // Creates the folders of a nested resourcePath first, since FileOutputStream doesn't
        // create missing folders.
        dest.getParentFile().mkdirs();
        try (InputStream in = sContext.getAssets().open(resourcePath);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "export " + resourcePath + " failed: " + e);
            return false;
        }
    }

    /**
     * Copies the asset folder resourcePath, with its sub-folders, under the sdcard root.
     */
    public static boolean exportResourceDirectory(String resourcePath, boolean isOverwrite) {
        AssetManager assets = sContext.getAssets();
        try {
            // list gives no entries for a file path, and that is how files and folders are told
            // apart here.
            String[] names = assets.list(resourcePath);
            if (names == null || names.length == 0) {
                return exportResourceFile(resourcePath, isOverwrite);
            }
            boolean result = true;
            for (String name : names) {
                // The &= keeps walking after a failure, so every entry is tried and the result is
                // false if any one failed; an empty root builds child paths without a leading
                // slash.
                result &= exportResourceDirectory(resourcePath.isEmpty() ? name : resourcePath + "/" + name, isOverwrite);
            }
            return result;
        } catch (IOException e) {
            Log.e(TAG, "exportResourceDirectory " + resourcePath + " failed: " + e);
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read reports -1; neither stream is closed here, so
        // closing stays with the caller, as in the try-with-resources blocks that use it.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    // ---- UI ----

    /**
     * Starts the app again from its launcher activity and finishes the current one.
     */
    public static void restartApp() {
        Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
        // NEW_TASK lets a non-activity context start the intent, and CLEAR_TASK drops the task's
        // current activities, so the launcher activity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sContext.startActivity(intent);
        // The process keeps running; the current activity is finished only when the stored context
        // is one.
        if (sContext instanceof Activity) {
            ((Activity) sContext).finish();
        }
    }

    /**
     * Shows the waiting dialog with msg as its title; a dialog already shown is closed first.
     */
    public static void showProgress(final String msg) {
        ((Activity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread, runOnUiThread inside closeProgress runs at once, so the
                // previous dialog is gone before the new one is built.
                closeProgress();
                // The style and layout are both looked up at run time by the name
                // x3dgame_waiting_dialog through ResUtil.
                sProgressDialog = new Dialog(sContext, ResUtil.getStyle(sContext, "x3dgame_waiting_dialog"));
                sProgressDialog.setContentView(ResUtil.getLayout(sContext, "x3dgame_waiting_dialog"));
                sProgressDialog.setTitle(msg);
                // Back can't dismiss it, so it stays until closeProgress runs.
                sProgressDialog.setCancelable(false);
                sProgressDialog.show();
            }
        });
    }

    public static void closeProgress() {
        ((Activity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog != null) {
                    sProgressDialog.dismiss();
                    sProgressDialog = null;
                }
            }
        });
    }

    /**
     * ok opens url; cancel only closes the dialog.
     */
    public static void popUpdateAlertView(String title, String message, String okString, String cancelString, final String url) {
        new AlertDialog.Builder(sContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button also closes the dialog, as any AlertDialog button does, and
                        // the url opens in whichever app handles it.
                        openLink(url);
                    }
                })
                .setNegativeButton(cancelString, null)
                .create().show();
    }

    public static void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }
}
