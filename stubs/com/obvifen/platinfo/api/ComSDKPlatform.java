// Stand-in for the maker's platform lib, loaded by name through reflection. Without the platform
// there is no gift: the checks answer false and the gift calls are only logged.
package com.obvifen.platinfo.api;

import android.util.Log;

public class ComSDKPlatform {

    private static final String TAG = "ComSDKPlatform";

    public boolean isShowSponsorshipGiftForElang() {
        return false;
    }

    public boolean isShowTurntableGiftForElang() {
        return false;
    }

    public void sponsorshipGiftForElang() {
        Log.d(TAG, "sponsorshipGiftForElang");
    }

    public void turntableGiftForElang() {
        Log.d(TAG, "turntableGiftForElang");
    }
}
