/*
 * Writes every message at info level through android.util.Log.
 */
package com.obvifen.base_lib;

import android.util.Log;

public class QLog {
    public static void Log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
