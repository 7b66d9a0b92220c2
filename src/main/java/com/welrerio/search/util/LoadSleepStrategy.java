/*
 * Picks how long a background worker sleeps based on recent activity and screen state, then blocks
 * until CPUManager reports the CPU is ready. switchStrategy stores the time of a batch-sync or
 * search start intent and clears it on any other intent. mStart is static, so all instances share
 * it, and it is written under mLock.
 */
package com.welrerio.search.util;

import android.content.Intent;
import android.os.SystemClock;

import com.welrerio.search.core.ScreenStateReceiver;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Keep quiet when there are other activities to do.
 * 
 */
public class LoadSleepStrategy implements SleepStrategy {
    private static long mStart = 0;

    private static final long FIXED_DELAY_3 = 5 * 1000;

    private static ReentrantLock mLock = new ReentrantLock();

    private CPUManager mCPUManager = CPUManager.getInstance();

    public static void switchStrategy(Intent intent) {

        mLock.lock();

        try {
            if ("art.sync.BATCH_DATA_ACTION_BEGIN".equals(intent.getAction())
                    || "com.welrerio.action.START_SEARCH".equals(intent.getAction())) {
                mStart = SystemClock.elapsedRealtime();
            } else
                mStart = 0;
        } finally {
            mLock.unlock();
        }

    }

    @Override
    public void sleep(long delay) throws InterruptedException {
        long _delay = delay;
        // Within five minutes of a start intent, every sleep is fixed at 5 s. After that the
        // timestamp is cleared and, as when none is set, a screen-off device sleeps a quarter of
        // delay (2000 ms becomes 500 ms).
        if (mStart != 0) {
            long now = SystemClock.elapsedRealtime();

            mLock.lock();
            try {
                if (now > (mStart + 60 * 5 * 1000)) {
                    mStart = 0;
                    if (!ScreenStateReceiver.mScreenOn)
                        _delay = delay / 4;
                } else
                    _delay = FIXED_DELAY_3;
            } finally {
                mLock.unlock();
            }
        } else if (!ScreenStateReceiver.mScreenOn) {
            _delay = delay / 4;
        }
        Thread.sleep(_delay);
        mCPUManager.waitForCPUReady();
    }

}
