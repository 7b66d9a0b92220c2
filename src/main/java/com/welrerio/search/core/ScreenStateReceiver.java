package com.welrerio.search.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen state for the index thread; these broadcasts reach only a receiver registered
 * in code, which SearchGlobalSession.init does.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Written on the main thread and read by the index thread, hence volatile. It stays true until
     * the first SCREEN_OFF arrives.
     */
    public static volatile boolean mScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves the state as it was.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            mScreenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            mScreenOn = false;
        }
    }
}
