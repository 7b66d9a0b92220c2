/*
 * Tracks whether index storage is exhausted by combining a quota on the size of the app data
 * directory with a low-free-space state on the data partition. The space-left, index-stopped and
 * timer-recheck flags are each mirrored by a marker file, so the constructor can restore them
 * after a process restart. When space is reported as available again while indexing was stopped,
 * restoreIndex checks partition free space. If there is still not enough and timer checking is on,
 * it reschedules itself every 30 minutes until there is. setMaxSize changes the quota and, if the
 * cached state shows the limit met, shows a toast and sends a restart broadcast after a short
 * delay.
 */
package com.welrerio.search.util;

import android.content.Intent;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import com.welrerio.search.R;
import com.welrerio.search.core.IndexUtil;
import com.welrerio.search.core.SearchGlobalSession;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handle the case of storage exhaust.
 * 
 */
public class DiskSpaceHandler {

    /**
     * Fraction of the data partition's total size that must stay free, on top of a 512 KB margin,
     * before indexing may resume.
     */
    private static final double DEFAULT_STORAGE_STATE_SWITCH_RATIO = 0.1;
    private static final String DATA_PARTITION_PATH = "/data";

    /**
     * ONE_MB is in bytes and ONE_MINUTE in milliseconds, so RECHECK_SPACE_DELAY is 1,800,000 ms.
     */
    private static final long ONE_MB = 1024 * 1024;
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long RECHECK_SPACE_DELAY = 30 * ONE_MINUTE;

    /**
     * The existence of this marker file means _spaceLeft is false; the next two markers stand for
     * _checkToIndexStopped and _timerCheckSpace being true.
     */
    private static final String STORAGE_LOW_FLAG = IOUtil.concatPath(
            "/data/data/com.welrerio.filemanager", "STORAGE_LOW");

    private static final String INDEX_STOPPED_FLAG = IOUtil.concatPath(
            "/data/data/com.welrerio.filemanager", "STORAGE_INDEX_STOPPED");

    private static final String TIMER_SPACE_CHECK_FLAG = IOUtil.concatPath(
            "/data/data/com.welrerio.filemanager", "STORAGE_TIMER_SPACE_CHECK");

    /**
     * Shared instance built at class load; its constructor reads the marker files and may already
     * schedule a recheck.
     */
    public static final DiskSpaceHandler INSTANCE = new DiskSpaceHandler();

    /**
     * The index size setting is in megabytes, so a setting of 200 gives a quota of 209,715,200
     * bytes; _maxQuota starts from this value.
     */
    private long MAX_SIZE = SearchUtil.getIndexSizeSetting("all") * ONE_MB;
    protected boolean _spaceLeft = true;
    protected boolean _quotaExceeded = false;
    protected boolean _checkToIndexStopped = false;
    protected boolean _timerCheckSpace = false;
    protected long _maxQuota = MAX_SIZE;
    /**
     * One Timer serves every recheck, so restoreIndex can run on the timer's background thread
     * rather than the caller's.
     */
    private Timer _timer = new Timer();

    /**
     * Measures the data directory now, caches the quota result, and then sets or clears the
     * index-stopped flag and its marker to match isStorageLimitMeet. It returns true when indexing
     * must halt; the used size is measured again just for the log line.
     */
    public boolean checkIfStorageLimitMeet() throws OperationFailedException {
        boolean meetLimit = true;
        _quotaExceeded = isQuotaExceeded(IOUtil.getUsedSpace(new File(
                "/data/data/com.welrerio.filemanager")));

        if (this.isStorageLimitMeet()) {
            LoggerFactory.logger.error(DiskSpaceHandler.class,
                    "Storage limitation meet, Crawler Halted",
                    IOUtil.getUsedSpace(new File("/data/data/com.welrerio.filemanager")),
                    _maxQuota);
            setCheckToIndexStopped(true);
        } else {
            setCheckToIndexStopped(false);
            meetLimit = false;
        }

        return meetLimit;
    }

    /**
     * Field initializers, including _timer, run before this body, so calling restoreIndex here can
     * already schedule timed rechecks.
     */
    public DiskSpaceHandler() {
        File f = new File(STORAGE_LOW_FLAG);
        if (f.exists()) {
            _spaceLeft = false;
        }

        f = new File(INDEX_STOPPED_FLAG);
        if (f.exists()) {
            _checkToIndexStopped = true;
        }

        f = new File(TIMER_SPACE_CHECK_FLAG);
        if (f.exists()) {
            _timerCheckSpace = true;
            restoreIndex();
        }
    }

    private boolean isQuotaExceeded(long usedSpace) {
        boolean quotaExceeded = false;

        // Strict comparison, so used space exactly equal to the quota does not count as exceeded.
        quotaExceeded = usedSpace > _maxQuota;
        return quotaExceeded;
    }

    public boolean isQuotaTooBig() {
        long usedSpace = IOUtil.getUsedSpace(new File(
                "/data/data/com.welrerio.filemanager"));
        // True above 90% of the quota; with a 100 MB quota, this means once more than 90 MB is
        // used.
        return usedSpace > _maxQuota * 0.9;
    }

    /**
     * Timer checking is switched on before restoreIndex so that a shortfall turns into periodic
     * rechecks. When space runs out, clearing it means a pending task, once it runs, schedules no
     * further one.
     */
    public void setSpaceLeft(boolean _spaceOk) {
        if (_spaceOk) {
            if (_checkToIndexStopped) {
                // wait for restore by timerTask
                setTimerCheckSpaceFlag(true);
                restoreIndex();
            } else {
                setSpaceLeftFlag(true);
            }
        } else {
            setSpaceLeftFlag(false);
            // reset timer checking
            setTimerCheckSpaceFlag(false);
        }
    }

    /**
     * On success it clears all three flags, the timer one included, so a later process start does
     * not fall back into timed checking. On failure it schedules exactly one more attempt, and
     * each attempt schedules the next while _timerCheckSpace stays true.
     */
    private void restoreIndex() {
        if (isEnoughSpaceToRestore()) {
            setSpaceLeftFlag(true);
            this.setCheckToIndexStopped(false);
            // clear timer in order to get a fast restart next time
            this.setTimerCheckSpaceFlag(false);
        } else {
            // in order to loop till restore the space
            if (_timerCheckSpace) {
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        restoreIndex();
                    }
                }, RECHECK_SPACE_DELAY);
            }
        }
    }

    /**
     * Only the limit changes; _quotaExceeded keeps its old value until checkIfStorageLimitMeet or
     * isQuotaExceeded measures again.
     */
    public void setMaxQuota(long newQuota) {
        _maxQuota = newQuota;
    }

    /**
     * Deletes the ram index files and requests a rebuild, then exits the process, so no code after
     * this call runs.
     */
    public void restartToReIndexRam() {
        IOUtil.deleteFilesInDir("/data/data/com.welrerio.filemanager/ram");
        IndexUtil.sendRebuildIntent("ram", SearchGlobalSession.currentContext);
        System.exit(0);
    }

    public boolean isStorageLimitMeet() {
        // Reads cached flags only and takes no new measurement.
        return _quotaExceeded || !_spaceLeft;
    }

    public boolean isSpaceLeft() {
        return _spaceLeft;
    }

    public boolean isQuotaExceeded() {
        _quotaExceeded = isQuotaExceeded(IOUtil.getUsedSpace(new File(
                "/data/data/com.welrerio.filemanager")));
        return _quotaExceeded;
    }

    public boolean isCheckToIndexStopped() {
        return _checkToIndexStopped;
    }

    private boolean isEnoughSpaceToRestore() {
        StatFs statFs = new StatFs(DATA_PARTITION_PATH);
        // Casting before multiplying keeps block size times block count in long range.
        long availableSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        long totalSpace = (long) statFs.getBlockSize() * statFs.getBlockCount();

        // Available bytes minus 10% of the total must be at least 512 KB. With 8192 MB total and
        // 900 MB available, 900 − 819.2 leaves 80.8 MB, so the result is true; with 800 MB
        // available it is negative, so false.
        return (availableSpace - totalSpace * DEFAULT_STORAGE_STATE_SWITCH_RATIO) >= 512
                * 1024;
    }

    /**
     * Each flag setter creates or deletes its marker file before updating the field; if creating
     * the file fails, the error is logged and the flag is still set in memory, just not persisted.
     */
    private void setTimerCheckSpaceFlag(boolean _timerCheckSpace) {
        if (_timerCheckSpace) {
            try {
                IOUtil.createFile(TIMER_SPACE_CHECK_FLAG);
            } catch (IOException e) {
                LoggerFactory.logger.error(this.getClass(), e);
            }
            this._timerCheckSpace = true;
        } else {
            File f = new File(TIMER_SPACE_CHECK_FLAG);
            if (f.exists()) {
                f.delete();
            }
            this._timerCheckSpace = false;
        }
    }

    public void setCheckToIndexStopped(boolean _checkToIndexStopped) {
        if (_checkToIndexStopped) {
            try {
                IOUtil.createFile(INDEX_STOPPED_FLAG);
            } catch (IOException e) {
                LoggerFactory.logger.error(this.getClass(), e);
            }
            this._checkToIndexStopped = true;
        } else {
            File f = new File(INDEX_STOPPED_FLAG);
            if (f.exists()) {
                f.delete();
            }
            this._checkToIndexStopped = false;
        }
    }

    /**
     * size is in megabytes. Because isStorageLimitMeet uses cached flags, the toast and the
     * broadcast 600 ms later depend on the last measurement. new Handler() needs a Looper on the
     * calling thread, such as the main thread.
     */
    public void setMaxSize(long size) {
        this.MAX_SIZE = size * ONE_MB;
        this.setMaxQuota(this.MAX_SIZE);
        if (isStorageLimitMeet()) {
            Toast.makeText(SearchGlobalSession.currentContext,
                    R.string.restart_index_effect, Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    SearchGlobalSession.currentContext.sendBroadcast(new Intent("com.welrerio.filemanager.RESTART"));
                }
            }, 600);
        }
    }

    private void setSpaceLeftFlag(boolean _spaceLeft) {
        if (_spaceLeft) {
            File f = new File(STORAGE_LOW_FLAG);
            if (f.exists()) {
                f.delete();
            }
            this._spaceLeft = true;
        } else {
            try {
                IOUtil.createFile(STORAGE_LOW_FLAG);
            } catch (IOException e) {
                LoggerFactory.logger.error(this.getClass(), e);
            }

            this._spaceLeft = false;
        }

    }

}
