/*
 * Runs a single low-priority background thread that keeps asking MonitorManager for a processor,
 * executes it, and reports it finished. The static volatile mThreadFlag is the loop condition and
 * is shared with setCheckChgThreadFlag. When a processor throws, its monitor data is removed and
 * the thread sleeps ten seconds before trying again.
 */
package com.welrerio.monitor;

import android.content.Context;
import android.util.Log;

import com.welrerio.monitor.processor.GenericProcessor;

public class ProcessorExecutor {

    private static final String MONITOR_THREAD = "monitorThread";

    private static ProcessorExecutor mInstance;

    private static Thread mCheckChgThread;

    private static volatile boolean mThreadFlag = true;

    private MonitorManager mManager;

    private ProcessorExecutor(Context ctx, MonitorManager manager) {
        mManager = manager;
    }

    /**
     * Only the first call builds the instance, and later calls return it with their arguments
     * ignored.
     */
    public static ProcessorExecutor getInstance(Context ctx, MonitorManager manager) {
        if (mInstance == null) {
            mInstance = new ProcessorExecutor(ctx, manager);
        }
        return mInstance;
    }

    public void createCheckChgThread() {
        // Each call replaces mCheckChgThread and starts another thread. Once mThreadFlag goes
        // false the loop ends and the thread exits; setting the flag true later does not restart
        // it, so this method must be called again.
        mCheckChgThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (mThreadFlag) {
                    GenericProcessor processor = null;
                    try {
                        processor = mManager.getProcessorForExecutor();
                        if (processor != null) {
                            processor.execute();
                            // processorFinished is reached only when execute returns normally; a
                            // thrown exception goes to handleChkException instead.
                            mManager.processorFinished(processor);
                        }
                    } catch (Exception e) {
                        handleChkException(e, processor);
                    }
                }
            }
        });
        mCheckChgThread.setName(MONITOR_THREAD);
        mCheckChgThread.setPriority(Thread.MIN_PRIORITY);
        mCheckChgThread.start();
    }

    private void handleChkException(Exception e, GenericProcessor processor) {
        // Acts on the processor that failed.
        Log.e("FMgr_Monitor", e.toString() + " checkData: "
                + processor.getUri().toString());
        // Removing the failed processor's monitor data, then sleeping ten seconds, keeps a
        // processor that keeps failing from being retried in a tight loop. An interrupt only cuts
        // the sleep short.
        mManager.removeMonitorData(processor.getUri());
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e1) {
        }
        e.printStackTrace();
    }

    /**
     * Also sets or clears MONITOR_PAUSE on the current processor, so work already in progress can
     * see the stop request as well.
     */
    public void setCheckChgThreadFlag(boolean flag) {
        GenericProcessor processor = mManager.getProcessorForExecutor();
        // Clearing the flag stops the loop only after its current iteration ends. That is why the
        // current processor is also marked paused.
        mThreadFlag = flag;
        if (processor != null) {
            if (flag) {
                processor.resetFlag(GenericProcessor.MONITOR_PAUSE);
            } else {
                processor.setFlag(GenericProcessor.MONITOR_PAUSE);
            }
        }
    }
}
