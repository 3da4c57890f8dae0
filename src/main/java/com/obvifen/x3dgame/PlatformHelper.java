/*
 * Routes each game-side call to the matching underscore-prefixed method of the IQdSDKAbstract held
 * in sSdk, and sends login and logout results back to the game through CallbackToGame. sSdk starts
 * as a bare IQdSDKAbstract, so calls made before init reach that base object instead of failing on
 * null; init replaces it. The lifecycle methods only forward, so the activity must call them
 * itself at the matching moments.
 */
package com.obvifen.x3dgame;

import android.content.Intent;
import android.util.Log;

import com.obvifen.base_lib.CallbackToGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade between the game calls of X3DGameActivity and the channel SDK
 * (an IQdSDKAbstract) that PlatformInterfaceDelegation creates at start.
 */
public class PlatformHelper {

    private static final String TAG = "PlatformHelper";
    /**
     * This field is not final and is package-visible; init swaps it, and every later static call
     * here goes to the newest object.
     */
    static IQdSDKAbstract sSdk = new IQdSDKAbstract();

    public static void init(IQdSDKAbstract sdk) {
        sSdk = sdk;
    }

    public static void openLogin() {
        sSdk._QdopenLogin();
    }

    public static void openYYBLogin(int sdkid) {
        sSdk._QdopenYYBLogin(sdkid);
    }

    public static void logout(String result) {
        sSdk._Qdlogout(result);
    }

    public static void sendSDKStatistic(String eventId, String params) {
        sSdk._QdSendStatistic(eventId, params);
    }

    public static void openUserPanel() {
        sSdk._QdopenUserPanel();
    }

    public static void openPay(int chargeId, int amount, int price, int pid, int sid, int rid,
                               String userId, String userName, String serverName, String moneyName, float exchange,
                               String roleName, String extra, String ext1, String ext2, String ext3) {
        sSdk._QdopenPay(chargeId, amount, price, pid, sid, rid, userId,
                userName, serverName, moneyName, exchange, roleName, extra, ext1, ext2, ext3);
    }

    public static void setUserInfo(int logintype, int sid, int rid, String platform_id, String platform_name,
                                   String sname, String role_name, int role_level, String extraInfo) {
        sSdk._QdsetUserInfo(logintype, sid, rid, platform_id, platform_name, sname, role_name, role_level, extraInfo);
    }

    public static String getChannelId() {
        return sSdk._QdgetChannelId();
    }

    public static boolean isSdkExit() {
        return sSdk._QdisSdkQuit();
    }

    /**
     * quitRunnable is passed on unchanged; whether and when it runs depends on the SDK's quit
     * flow.
     */
    public static void doSdkQuit(Runnable quitRunnable) {
        sSdk._QddoSdkQuit(quitRunnable);
    }

    /**
     * exit maps to the SDK's _QdonDestory.
     */
    public static void exit() {
        sSdk._QdonDestory();
    }

    public static void onStart() {
        sSdk._QdonStart();
    }

    public static void onPause() {
        sSdk._QdonPause();
    }

    public static void onStop() {
        sSdk._QdonStop();
    }

    public static void onRestart() {
        sSdk._QdonRestart();
    }

    public static void onResume() {
        sSdk._QdonResume();
    }

    public static void onNewIntent(Intent intent) {
        sSdk._QdonNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sSdk._QdonActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sSdk._QdonRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tells the game the login result as a JSON object: "state", then the key/value pairs in the
     * order given (sorted by the SDK side, "sign" last when present).
     */
    public static void loginResult(int state, String s1, String s2, String s3, String[] keyValuePairs) {
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
            // The pairs are read two at a time, and a trailing key with no value is skipped, e.g.
            // state 1 with {"uid","7","token"} gives {"state":1,"uid":"7"}. A repeated key keeps
            // its last value. A null array throws here, and that exception is not caught.
            for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                result.put(keyValuePairs[i], keyValuePairs[i + 1]);
            }
        } catch (JSONException e) {
            // If a put throws, the loop stops there and the object built so far is still sent, so
            // the game always receives a LoginResult.
            Log.e(TAG, "loginResult " + e);
        }
        CallbackToGame.send("LoginResult", result.toString());
    }

    /**
     * Tells the game the account has logged out.
     */
    public static void logoutCallback() {
        // The logout message carries an empty string as its payload.
        CallbackToGame.send("LogoutResult", "");
    }
}
