// Stand-in for the maker's SDK: the numbered-function entry. Each call is only logged; a return
// function answers the default value it is given.
package com.obvifen.commonsdk;

import android.app.Activity;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.Map;

public class CommonSdkFactory {

    private static final String TAG = "CommonSdkFactory";

    public static CommonSdkFactory getSdk(Activity activity, ICommonCallback callback) {
        return new CommonSdkFactory();
    }

    public static CommonSdkFactory getSdkReturn(Activity activity, ICommonCallback callback) {
        return new CommonSdkFactory();
    }

    public void doCallFunc(int funcId, String strParam, Map<String, Object> params, Object objParam) {
        ObvifenLoggerHelper.debug(TAG, "doCallFunc " + funcId + " " + params);
    }

    public String doReturnFunc(int funcId, Map<String, Object> params, String defaultValue) {
        ObvifenLoggerHelper.debug(TAG, "doReturnFunc " + funcId + " " + params);
        return defaultValue;
    }
}
