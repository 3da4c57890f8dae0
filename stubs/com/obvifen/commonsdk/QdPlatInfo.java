// Stand-in for the maker's SDK: platform info. The channel id is read from the manifest
// meta-data "CommonSDK_DitchId" of the activity the SDK was initialised with.
package com.obvifen.commonsdk;

import android.content.pm.PackageManager;

public class QdPlatInfo {

    private static final QdPlatInfo sInstance = new QdPlatInfo();

    public static QdPlatInfo getInstance() {
        return sInstance;
    }

    public String getDitchId() {
        try {
            android.app.Activity activity = QCentroSDK.getInstance().mActivity;
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CommonSDK_DitchId");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
