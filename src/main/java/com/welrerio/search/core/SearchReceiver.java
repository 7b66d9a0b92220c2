/*
 * Reacts to broadcasts that affect indexing. For each one it pauses an existing index thread,
 * handles the action, and wakes the thread in a finally block. A locale change rebuilds the app
 * index once boot counts as complete. Storage low or ok toggles the disk space flag on a worker
 * thread. A restart request exits the process. Load-related actions switch the sleep strategy, and
 * a data change wakes CPU work and the index thread.
 */
package com.welrerio.search.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrerio.search.core.extractors.SearchIndexThread;
import com.welrerio.search.util.CPUManager;
import com.welrerio.search.util.DiskSpaceHandler;
import com.welrerio.search.util.LoadSleepStrategy;
import com.welrerio.search.util.LoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

public class SearchReceiver extends BroadcastReceiver {
    public static final String GOOGLE_SEARCH_PKGNAME = "com.android.quicksearchbox";
    public static final String BATCH_DATA_ACTION_END = "art.sync.BATCH_DATA_ACTION_END";
    public static final String BATCH_DATA_ACTION_BEGIN = "art.sync.BATCH_DATA_ACTION_BEGIN";
    /**
     * Static, so it lasts for the process. rebuildAppIndex reads it to ignore locale changes that
     * arrive in the first 30 seconds.
     */
    protected static boolean mBootComplete = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // treat boot as complete 30 seconds after the first broadcast received
        if( !mBootComplete ){
        	final Timer timer = new Timer();
            timer.schedule(new TimerTask() { 
                @Override
                public void run() { 
                	mBootComplete = true;
                	// Ends the timer's thread once the task has run.
                	timer.cancel();
                } 
            }, 30000); 	
        }
        
        // Only an index thread that already exists is paused. When this returns null, both the
        // pause and the final wakeup are skipped.
        SearchIndexThread executor = SearchIndexThread.getExistInstance();
        try {
            if (executor != null) {
                executor.pause();
            }

            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                rebuildAppIndex(context);
            } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                dealWithStorageOkInBackground();
            } else if ("com.welrerio.filemanager.RESTART".equals(action)) {
                // System.exit does not return, so the finally block's wakeup is not reached for
                // this action.
                System.exit(0);

            } else if (BATCH_DATA_ACTION_BEGIN.equals(action) || BATCH_DATA_ACTION_END.equals(action)
                    || "com.welrerio.action.START_SEARCH".equals(action) || "com.welrerio.action.STOP_SEARCH".equals(action)) {

                LoadSleepStrategy.switchStrategy(intent);
            } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                LoggerFactory.logger.info(getClass(), "Received STORAGE_LOW intent.");
                dealWithStorageLowInBackground();
            } else if ("com.welrerio.filemanager.DATA_CHANGE".equals(action)) {
                CPUManager.getInstance().activateCPUThread();
                SearchIndexThread th = SearchIndexThread.getExistInstance();
                if (th != null) {
                    th.wakeup();
                }
            }
        } finally {
            if (executor != null) {
                executor.wakeup();
            }
        }
    }

    /**
     * Runs on a new thread so that the receiver returns without waiting on DiskSpaceHandler.
     */
    private void dealWithStorageLowInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                DiskSpaceHandler.INSTANCE.setSpaceLeft(false);
            }
        };
        thread.start();
    }

    private void dealWithStorageOkInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                DiskSpaceHandler.INSTANCE.setSpaceLeft(true);
            }
        };

        thread.start();
    }

    private void dealWithResetPreferenceInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                SearchPreferenceManager.getInstance().resetPreference();
            }
        };

        thread.start();
    }

    private void rebuildAppIndex(Context context) {
        if (mBootComplete) {
            IndexUtil.deleteSearchIndex(SearchBuiltinMimes.APP.mime);
            IndexUtil.sendRebuildIntent(SearchBuiltinMimes.APP.mime, context);
        }
    }
}
