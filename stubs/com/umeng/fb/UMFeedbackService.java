package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the feedback SDK, which cannot be had here: it does no network work and only logs
 * that the feedback screen was asked for.
 */
public class UMFeedbackService {
    public static void openUmengFeedbackSDK(Context context) {
        Log.i("UMFeedbackService", "openUmengFeedbackSDK");
    }
}
