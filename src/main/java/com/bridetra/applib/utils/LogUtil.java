package com.bridetra.applib.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "DKLog";
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }
}
