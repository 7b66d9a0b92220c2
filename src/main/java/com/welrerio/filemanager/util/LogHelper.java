package com.welrerio.filemanager.util;

import android.util.Log;

/**
 * The file manager's logger; it passes each line on to android.util.Log.
 */
public class LogHelper {
    /**
     * One shared instance; getLogger always gives the same one.
     */
    private static final LogHelper sLogger = new LogHelper();

    public static LogHelper getLogger() {
        return sLogger;
    }

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
