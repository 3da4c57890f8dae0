package com.obvifen.x3dgame;

import android.app.Activity;

/**
 * Creates the channel SDK for the activity and hands it to PlatformHelper.
 */
public class PlatformInterfaceDelegation {

    /**
     * Set by the game script: when true, exiting calls the script's "exit_game" instead of showing
     * a native dialog.
     */
    public static boolean exit_flag = false;

    public static void Init(Activity activity) {
        PlatformHelper.init(new PlatformSdk(activity));
    }
}
