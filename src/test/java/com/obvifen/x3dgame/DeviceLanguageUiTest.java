/*
 * Robolectric tests of X3DGameActivity's device and network queries, language choice, clipboard,
 * installed-app check, progress dialog, update alert and restart. Most tests start the activity
 * through StartTest.start. The language tests read localized texts from the native exit dialog
 * that the back key opens, so back() first resets the SDK and the exit flag to make that dialog
 * appear.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.obvifen.base_lib.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** Device queries, language, clipboard, anti-cheat and UI helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLanguageUiTest {

    /** Back key, the SDK having no quit flow of its own: the native exit dialog's texts. */
    private static String back(X3DGameActivity a) {
        // With a bare IQdSDKAbstract and exit_flag set to false, the back key ends in the
        // activity's own AlertDialog, not in an SDK quit flow or the script's "exit_game".
        PlatformHelper.init(new IQdSDKAbstract());
        PlatformInterfaceDelegation.exit_flag = false;
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title, message, positive and negative texts are joined by "|"; the dialog is then
        // dismissed so the next back() reads a fresh one.
        String s = shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage() + "|"
                + d.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
        d.dismiss();
        return s;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceQueriesAnswerFromTheDevice() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X9");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Both getOsType and getDeviceId_2 are expected to answer with this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage with 100 total, 50 free and 25 available blocks, so the
        // available size is expected to be 25 times the shadow's block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        X3DGameActivity a = StartTest.start();

        assertEquals("a1b2c3", a.getOsType());
        assertEquals("a1b2c3", a.getDeviceId_2());
        // Expects a 36-character id, the length of a UUID string, and the same id again on a
        // second call.
        String single = a.GetSignalId();
        assertEquals(36, single.length());
        assertEquals(single, a.GetSignalId());
        assertEquals("Acme X9", a.getDeviceModel());
        assertEquals("Acme", a.getManufacturer());
        assertEquals(Runtime.getRuntime().availableProcessors(), a.getNumberOfCPUCores());
        assertTrue(a.getCPUMaxFreqKHz() == -1 || a.getCPUMaxFreqKHz() > 0);
        assertTrue(a.getNativeHeapAllocateSize() > 0);
        assertEquals(a.getExternalFilesDir(null).getPath() + "/", a.getSdcardRootPath());
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, a.getSDCardAvailaleSize());
        assertTrue(a.checkSDCardUsable());
        assertEquals(123456789L, a.getVailMemory());
        // All four sizes are floats in pixels: 720.0 by 1280.0 from both sources.
        assertEquals("720.0 1280.0 720.0 1280.0", a.getScreenWidth() + " " + a.getScreenHeight() + " "
                + a.getScreenMetricsWidth() + " " + a.getScreenMetricsHeight());
        assertEquals(320, a.getDPI());
        // The diagonal in inches is hypot(720/320, 1280/320) = hypot(2.25, 4.0), about 4.59.
        assertEquals(Math.hypot(720 / 320.0, 1280 / 320.0), a.gettInches(), 0.01);
        // The empty alternative in the regex accepts "" as well as a dotted IPv4 address, while
        // loopback addresses are rejected.
        assertTrue(a.getLocalIpAddress().matches("|\\d+\\.\\d+\\.\\d+\\.\\d+") && !a.getLocalIpAddress().startsWith("127."));
        // Likewise accepts "" or a lower-case, colon-separated MAC address.
        assertTrue(a.getMacAddress().matches("|([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), a.getSdkVersion());
        assertEquals(Build.VERSION.RELEASE, a.getAndroidVersion());
        assertEquals("com.obvifen.t10game", a.getPkgName());
        assertEquals("1.0.0", a.getPackageVersion());
        // CallPlatformFunc answers GetVersion and GetVersionCode with the same values as the
        // package queries.
        assertEquals("1.0.0", a.CallPlatformFunc("GetVersion", "", ""));
        assertEquals("1", a.CallPlatformFunc("GetVersionCode", "", ""));
        assertFalse(a.isApkDebugable(a));
        assertTrue(a.isInUIThread());
        assertTrue(a.IsFileExist(a.getFilesDir().getPath()));
        assertFalse(a.IsFileExist(a.getFilesDir() + "/none"));
    }

    /**
     * Sets the active network and returns five flags as a bit string in the order wifi, 2G, 3G,
     * 4G, internet, e.g. "00101" means 3G and online.
     */
    private static String net(X3DGameActivity a, NetworkInfo info) {
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        boolean[] b = {a.isWifiConnected(), a.is2GConnected(), a.is3GConnected(), a.is4GConnected(), a.isInternetConnected()};
        StringBuilder s = new StringBuilder();
        for (boolean x : b) s.append(x ? '1' : '0');
        return s.toString();
    }

    private static NetworkInfo mobile(int subtype, NetworkInfo.State state) {
        // Builds a connected mobile network of the given telephony subtype, with its state passed
        // in separately.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subtype, true, state);
    }

    @Test
    public void networkChecksFollowTheActiveNetwork() {
        X3DGameActivity a = StartTest.start();
        NetworkInfo.State on = NetworkInfo.State.CONNECTED;
        assertEquals("10001", net(a, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on)));
        assertEquals("01001", net(a, mobile(TelephonyManager.NETWORK_TYPE_GSM, on)));
        assertEquals("00101", net(a, mobile(TelephonyManager.NETWORK_TYPE_HSPAP, on)));
        assertEquals("00011", net(a, mobile(TelephonyManager.NETWORK_TYPE_LTE, on)));
        // 5G is none of 2G/3G/4G, but still online
        assertEquals("00001", net(a, mobile(TelephonyManager.NETWORK_TYPE_NR, on)));
        // A disconnected LTE network clears every flag, and so does having no active network
        // (null).
        assertEquals("00000", net(a, mobile(TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.DISCONNECTED)));
        assertEquals("00000", net(a, null));
    }

    @Test
    public void languageChoiceReachesExitDialogAndToast() {
        X3DGameActivity a = StartTest.start();
        // The default language gives the English texts.
        assertEquals("Tips|Do you want to quit the game?|OK|Cancel", back(a));
        a.saveLanguage("ko");
        assertEquals("ko", a.getLocalLanguage());
        // the saved choice is taken up at the next start
        X3DGameActivity b = StartTest.start();
        assertEquals("알림|게임을 종료하시겠습니까?|확인|취소", back(b));
        // SetLanguage switches at once and is saved
        assertEquals("true", b.CallPlatformFunc("SetLanguage", "th", ""));
        assertEquals("แจ้งเตือน|ต้องการออกจากเกมหรือไม่?|ตกลง|ยกเลิก", back(b));
        // An empty clipboard answers null and shows a toast in the current language.
        assertNull(b.getTextFormClipBoard());
        assertEquals("คลิปบอร์ดว่างเปล่า", ShadowToast.getTextOfLatestToast());
        assertEquals("th", b.getLocalLanguage());
    }

    @Test
    public void unknownLanguageFallsBackAndLocaleMapsToSuffix() {
        X3DGameActivity a = StartTest.start();
        Locale saved = Locale.getDefault();
        try {
            // Taiwan, Hong Kong and the Macau Hant tag map to "csp", other Chinese locales to
            // "zh", Vietnamese to "vn", and French, which isn't listed, to "en".
            String[][] cases = {{"zh-TW", "csp"}, {"zh-HK", "csp"}, {"zh-Hant-MO", "csp"}, {"zh-CN", "zh"}, {"zh", "zh"},
                    {"ko-KR", "ko"}, {"th-TH", "th"}, {"vi-VN", "vn"}, {"fr-FR", "en"}};
            for (String[] c : cases) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                assertEquals(c[0], c[1], a.getLocalLanguage());
            }
            Locale.setDefault(Locale.TAIWAN);
            // With nothing saved, a fresh start under the Taiwan locale shows the traditional
            // Chinese texts.
            assertEquals("提示|是否確認退出遊戲？|確定|取消", back(StartTest.start()));
            a.saveLanguage("vn");
            // A saved choice overrides the device locale.
            assertEquals("vn", a.getLocalLanguage());
        } finally {
            // Restoring the default locale keeps later tests from running under a changed locale.
            Locale.setDefault(saved);
        }
        // no "name_fr" / "name_": the base strings
        a.CallPlatformFunc("SetLanguage", "fr", "");
        assertEquals("Tips|Do you want to quit the game?|OK|Cancel", back(a));
        // An empty language code also falls back to the base strings.
        a.CallPlatformFunc("SetLanguage", "", "");
        assertEquals("Tips|Do you want to quit the game?|OK|Cancel", back(a));
    }

    @Test
    public void clipboardGivesBackTextAndWarnsWhenEmpty() {
        X3DGameActivity a = StartTest.start();
        assertNull(a.getTextFormClipBoard());
        assertEquals("The clipboard is empty", ShadowToast.getTextOfLatestToast());
        a.copyToClipBoard("two words");
        ShadowLooper.idleMainLooper();
        assertEquals("two words", a.getTextFormClipBoard());
        // For a clip with two items, the item texts are joined in order, so "ab" and "cd" read as
        // "abcd".
        ClipData two = ClipData.newPlainText("", "ab");
        two.addItem(new ClipData.Item("cd"));
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(two);
        assertEquals("abcd", a.getTextFormClipBoard());
        // Only the first, empty read showed a toast; reads that return text show none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void checkIllegalAppReportsAnInstalledMatchAndBlocks() throws Exception {
        X3DGameActivity a = StartTest.start();
        // the device's package list, which the pm stand-in (stubs/pm) lists
        File packages = new File(System.getenv("DEVICE_PACKAGES"));
        packages.getParentFile().mkdirs();
        // One listed package contains "gameguardian", and the other matches neither name.
        Files.write(packages.toPath(), List.of("com.example.gameguardian", "org.sample.notes"));
        try {
            // The param is a "#"-separated list of names. CheckIllegalApp answers null, and its
            // report and dialog are checked only after the main looper is idled.
            assertNull(a.CallPlatformFunc("CheckIllegalApp", "gameguardian#speedhack", ""));
            ShadowLooper.idleMainLooper();
        } finally {
            packages.delete();
        }
        // The first two recorded messages come from start-up, so only the ones after them are
        // compared: a single CallScriptFunc with the matched "gameguardian", and none for
        // "speedhack", which matches nothing.
        assertEquals(List.of("UnitySendMessage GameMain CallScriptFunc {\"func\":\"CatchIllegalApp\",\"param\":\"gameguardian\"}"),
                StartTest.heard().subList(2, StartTest.heard().size()));
        // The blocking dialog shows the "x3dgameactivity_checkcheat" string resource.
        assertEquals(a.getString(ResUtil.getString(a, "x3dgameactivity_checkcheat")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void progressUpdateAlertAndRestart() {
        X3DGameActivity a = StartTest.start();
        // Drains the activities started during start-up, so the null check below sees only this
        // test's starts.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        a.showProgress("Loading");
        ShadowLooper.idleMainLooper();
        Dialog p = ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        assertEquals("Loading", shadowOf(p).getTitle());
        assertNotNull(p.findViewById(ResUtil.getId(a, "x3dgame_waiting_img")));
        // A second showProgress dismisses the first dialog and shows a new one, and closeProgress
        // then dismisses that one.
        a.showProgress("Again");
        ShadowLooper.idleMainLooper();
        Dialog p2 = ShadowDialog.getLatestDialog();
        assertFalse(p.isShowing());
        a.closeProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(p2.isShowing());

        String url = "https://example.com/new.apk";
        a.popUpdateAlertView("Update", "A new version", "Go", "Later", url);
        AlertDialog u = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(u).getTitle());
        assertEquals("A new version", shadowOf(u).getMessage());
        // The negative button starts nothing; the positive button opens the url with ACTION_VIEW.
        u.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.popUpdateAlertView("Update", "A new version", "Go", "Later", url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // restartApp starts the activity again with FLAG_ACTIVITY_CLEAR_TASK and finishes the
        // current one.
        a.restartApp();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(X3DGameActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }
}
