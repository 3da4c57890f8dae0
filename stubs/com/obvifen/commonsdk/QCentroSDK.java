// Stand-in for the maker's SDK (sign-in, pay and anti-addiction service). It logs each call and
// answers through the callback only where a plain service would: init success (100), login fail
// (111, nobody can sign in here), logout success (120) and exit confirm (144). Pay never answers.
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

public class QCentroSDK {

    private static final String TAG = "QCentroSDK";
    private static final QCentroSDK sInstance = new QCentroSDK();

    Activity mActivity;
    private ICommonCallback mCallback;

    public static QCentroSDK getInstance() {
        return sInstance;
    }

    public void initSDK(Activity activity, String appId, String appKey, ICommonCallback callback) {
        ObvifenLoggerHelper.debug(TAG, "initSDK appId=" + appId + " appKey=" + appKey);
        mActivity = activity;
        mCallback = callback;
        mCallback.commonCallFunc(100, 0, "", null);
    }

    public void loginSDK() {
        ObvifenLoggerHelper.debug(TAG, "loginSDK");
        mCallback.commonCallFunc(111, 0, "no sign-in service", null);
    }

    public void logoutSDK() {
        ObvifenLoggerHelper.debug(TAG, "logoutSDK");
        mCallback.commonCallFunc(120, 0, "", null);
    }

    public void openpay(PayData data) {
        ObvifenLoggerHelper.debug(TAG, "openpay " + data);
    }

    public void uploadUserData(UserData data) {
        ObvifenLoggerHelper.debug(TAG, "uploadUserData " + data);
    }

    public void exitSDK() {
        ObvifenLoggerHelper.debug(TAG, "exitSDK");
        mCallback.commonCallFunc(144, 0, "", null);
    }

    public void exitGame() {
        ObvifenLoggerHelper.debug(TAG, "exitGame");
    }

    public void onStart() {
        ObvifenLoggerHelper.debug(TAG, "onStart");
    }

    public void onStop() {
        ObvifenLoggerHelper.debug(TAG, "onStop");
    }

    public void onRestart() {
        ObvifenLoggerHelper.debug(TAG, "onRestart");
    }

    public void onResume() {
        ObvifenLoggerHelper.debug(TAG, "onResume");
    }

    public void onPause() {
        ObvifenLoggerHelper.debug(TAG, "onPause");
    }

    public void onDestroy() {
        ObvifenLoggerHelper.debug(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        ObvifenLoggerHelper.debug(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ObvifenLoggerHelper.debug(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
