package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which cannot be had here: it does no network work and only logs
 * each event.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String event) {
        Log.i("MobclickAgent", "onEvent " + event);
    }
}
