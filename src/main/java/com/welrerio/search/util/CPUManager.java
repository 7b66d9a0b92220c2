/*
 * Estimates overall CPU load from the first line of /proc/stat and decides whether load is low
 * enough for background work. A low-priority inner thread sleeps for a set period, samples, and
 * pushes the busy ratio into a window of the ten latest samples. Its own flag parks it on a
 * monitor until it is notified. waitForCPUReady restarts sampling and polls getIfCPUReady every
 * 500 ms. Load limits are stricter while the screen is on.
 */
package com.welrerio.search.util;

import com.welrerio.search.core.ScreenStateReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class CPUManager
{
    private static final String LOAD_FILE_PATH = "/proc/stat";

    /**
     * Load limit used while the screen is off.
     */
    private static final double MAX_AVG = 0.35;

    /**
     * Load limit used while the screen is on.
     */
    private static final double MAX_AVG_2 = 0.3;

    /**
     * No sample among the newest five may exceed this.
     */
    private static final double PEAK_AVG = 0.5;

    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private static CPUManager mCPUManager;

    /**
     * Busy ratios from 0 to 1, oldest at index 0 and newest at the last index; it starts at zero,
     * so early checks see low load.
     */
    private double mCpuStatus[];

    private final int mSize = 10;

    /**
     * Cumulative counter from the previous read; it starts at 0, so the first sample averages over
     * all time since boot.
     */
    private long _lastIdle = 0;

    private long _lastTotal = 0;

    private CPUThread mCPUThread;

    private CPUManager()
    {
        mCpuStatus = new double[mSize];
        for (int i = 0; i < mSize - 1; i++)
        {
            mCpuStatus[i] = 0;
        }
        // Sampling starts as soon as the singleton is created.
        createCPUThread();
    }

    public void setCheckPeriod(int time)
    {
        mCPUThread.setCheckPeriod(time);
    }

    public static CPUManager getInstance()
    {
        if (null == mCPUManager)
        {
            mCPUManager = new CPUManager();
        }
        return mCPUManager;
    }

    public void loadCpuAvg()
    {
        // Previous counters are saved so only the change since the last sample is measured.
        long tempIdle = _lastIdle;
        long tempTotal = _lastTotal;
        double lastAvg = 0;
        try
        {
            loadCurrentStatInformation();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        tempTotal = _lastTotal - tempTotal;
        tempIdle = _lastIdle - tempIdle;
        if (tempTotal != 0)
        {
            // Example: idle goes 1000 to 1060 and total 4000 to 4100, so 1 - 60/100 gives 0.4. A
            // failed read leaves the counters unchanged, so the total change is 0 and the sample
            // is 0.
            lastAvg = 1.0 - (double) tempIdle / tempTotal;
        }
        for (int i = 0; i < mSize - 1; i++)
        {
            mCpuStatus[i] = mCpuStatus[i + 1]; // Shift left, dropping the oldest sample
        }
        mCpuStatus[mSize - 1] = lastAvg;
    }

    public void waitForCPUReady() throws InterruptedException
    {
        activateCPUThread();
        // Sets the period to 300 ms, so new samples arrive faster than the 500 ms readiness polls.
        mCPUThread.setCheckPeriod(300);
        while (!getIfCPUReady())
        {
            Thread.sleep(500);
        }
    }

    public void interruptCPUThread()
    {
        if (null != mCPUThread)
        {
            // The sampling thread finishes its current sleep and one sample, then parks.
            mCPUThread.setIsInterrupted(true);
        }
    }

    public void activateCPUThread()
    {
        if (null == mCPUThread)
        {
            createCPUThread();
        }
        else if (mCPUThread.getIsInterrupted())
        {
            // Clears the flag and wakes a parked sampling thread.
            mCPUThread.notifyCpuThread();
        }
    }

    public void createCPUThread()
    {
        // Each call starts a new thread and replaces the stored reference.
        mCPUThread = new CPUThread(this);
        mCPUThread.setPriority(Thread.MIN_PRIORITY);
        mCPUThread.start();
    }

    /**
     * Ready only if the newest sample is under the limit, none of the newest 5 exceeds PEAK_AVG
     * (0.5), and the 10-sample mean is under the limit.
     */
    public boolean getIfCPUReady()
    {
        double load;
        if (ScreenStateReceiver.mScreenOn)
        {
            load = MAX_AVG_2;
        }
        else
        {
            load = MAX_AVG;
        }
        if (mCpuStatus[mSize - 1] > load)
        {
            return false;
        }
        double cpuStatus = 0;
        for (int i = mSize - 1; i >= 0; i--)
        {
            if (i >= mSize / 2)
            {
                if (mCpuStatus[i] > PEAK_AVG)
                {
                    return false;
                }
            }
            cpuStatus += mCpuStatus[i];
        }
        // Example: ten samples of 0.34 pass with the screen off (limit 0.35) but fail at the
        // newest-sample check with the screen on (limit 0.3).
        if (cpuStatus / mSize > load)
        {
            return false;
        }
        return true;
    }

    private void loadCurrentStatInformation() throws IOException
    {
        BufferedReader bufferedReader = getFileReader(new File(LOAD_FILE_PATH));
        String loadInfoStr = bufferedReader.readLine();
        // Splits the aggregate line on whitespace; index 0 is the "cpu" label, 1 to 3 are user,
        // nice and system time, and 4 is idle.
        String[] loadInfo = loadInfoStr.split("\\s+");

        try
        {
            _lastIdle = Long.parseLong(loadInfo[4]);
            // Total covers only these first four counters, so later columns such as iowait count
            // as neither busy nor idle.
            _lastTotal = Long.parseLong(loadInfo[1]) + Long.parseLong(loadInfo[2])
                    + Long.parseLong(loadInfo[3]) + Long.parseLong(loadInfo[4]);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Short stat line: keep the previous values
        }
        bufferedReader.close();
    }

    public static BufferedReader getFileReader(final File file) throws IOException
    {
        return new BufferedReader(new FileReader(file), DEFAULT_BUFFER_SIZE);
    }

    public class CPUThread extends Thread
    {
        private CPUManager mCPUManager;

        private int mCPUPeriod;

        /**
         * A pause flag for sampling, separate from Java thread interruption.
         */
        private volatile boolean mIsInterrupted;

        private ReentrantLock mLock;

        public CPUThread(CPUManager cpuManager)
        {
            mCPUManager = cpuManager;
            mCPUPeriod = 300;
            mIsInterrupted = false;
            mLock = new ReentrantLock();
        }

        @Override
        public void run()
        {

            try
            {
                while (true)
                {
                    if (!mIsInterrupted)
                    {
                        // The period is read on each pass, so setCheckPeriod takes effect from the
                        // next sleep.
                        sleep(mCPUPeriod);
                        mCPUManager.loadCpuAvg();
                    }
                    else
                    {
                        // The ReentrantLock object is used only as a plain monitor for wait and
                        // notify; its lock method is never called.
                        synchronized (mLock)
                        {
                            // The flag is checked under the lock, so a notify in between is not
                            // lost.
                            while (mIsInterrupted)
                            {
                                mLock.wait();
                            }
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // A real interrupt ends the run method for good, and the flag stays set.
                mIsInterrupted = true;
                e.printStackTrace();
            }

        }

        public boolean getIsInterrupted()
        {
            return mIsInterrupted;
        }

        public void setIsInterrupted(boolean isInterrupt)
        {
            mIsInterrupted = isInterrupt;
        }

        public void setCheckPeriod(int time)
        {
            mCPUPeriod = time;
        }

        public void notifyCpuThread()
        {
            synchronized (mLock)
            {
                try
                {
                    // The flag is cleared inside the monitor, so the waiting loop sees the new
                    // value before it can wait again.
                    mIsInterrupted = false;
                    mLock.notifyAll();
                }
                catch (Exception e)
                {
                    LoggerFactory.logger.error(CPUThread.class, "notify all exception.");
                }
            }
        }
    }

}
