// Stand-in for the maker's SDK logger.
package com.obvifen.commonsdk.log;

import android.util.Log;

public class ObvifenLoggerHelper {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
