/*
 * Sends SDK logs at info or error level under the one tag that the tests filter on.
 */
package com.obnorex.merge.util;

import android.util.Log;

public class LogInfo {
    public static final String TAG = "merge";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
