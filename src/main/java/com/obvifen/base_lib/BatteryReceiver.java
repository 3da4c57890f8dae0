/*
 * Turns each battery broadcast into a whole percent, kept in a shared static field that
 * Unity3DHelper.getLevel reads.
 */
package com.obvifen.base_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, from the battery-changed broadcasts.
 */
public class BatteryReceiver extends BroadcastReceiver {

    static int level = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A zero or negative scale keeps the last level; otherwise integer division applies, e.g.
        // 37 of 50 gives 74.
        if (scale > 0) {
            level = current * 100 / scale;
        }
    }
}
