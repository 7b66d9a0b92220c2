/*
 * Runs as one background thread that moves queued data items into a search indexer and pauses
 * itself when there is nothing to do. run first obtains the indexer and empties the hook queue.
 * Each loop turn then blocks while paused, picks a queue, indexes one item and commits in batches.
 * Ten empty polls in a row stop CPU sampling and set the pause flag, and wakeup releases the
 * blocked loop through the shared lock and condition. Any exception or an interrupt ends the loop,
 * and the indexer is released on every exit path.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.index.SearchIndexException;
import com.welrerio.search.adapt.index.SearchIndexerManager;
import com.welrerio.search.core.DataItem;
import com.welrerio.search.core.DataItemHookQueue;
import com.welrerio.search.core.DataItemProcessor;
import com.welrerio.search.core.LargeDataItemManager;
import com.welrerio.search.core.ScreenStateReceiver;
import com.welrerio.search.core.SearchBlockingQueue;
import com.welrerio.search.util.CPUManager;
import com.welrerio.search.util.DiskSpaceHandler;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.OperationFailedException;
import com.welrerio.search.util.SleepStrategy;
import com.welrerio.search.util.SleepStrategyFactory;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Search thread.
 */
public class SearchIndexThread extends Thread
{
    /**
     * Number of consecutive empty polls after which the thread pauses itself.
     */
    private static final int DATAQUEUE_PEEK_COUNT = 10;

    private static final int DATAQUEUE_PEEK_INTERVAL = 3000;

    /**
     * Used both as the indexer's buffered-document setting and as the number of processed items
     * that forces a commit.
     */
    private static final int DEFAULT_FLUSH_INTERVAL = 50;

    private static final double DEFAULT_RAM_BUFFER_SIZE = 0.1;

    private SearchBlockingQueue<DataItem> mHookDataQueue;

    private SearchBlockingQueue<DataItem> mLargeDataQueue;

    private SleepStrategy mSleepStrategy;

    /**
     * Items processed since the last commit; only commit resets it.
     */
    private int mDocCount;

    /**
     * Static, so it counts consecutive empty polls across the single instance; reset to zero by
     * the constructor, after each item and after each pause.
     */
    private static int mDataEmptyCount;

    /**
     * Also assigned by the constructor, so any constructed instance becomes the one returned by
     * the accessors.
     */
    private static SearchIndexThread mInstance = null;

    /**
     * Stays null if getIndex fails on first use; items are then dropped without counting, and
     * commit only checks storage.
     */
    private static SearchIndexer mIndexer;

    /**
     * Written under mLock but volatile, so reads outside the lock still see the latest value.
     */
    private volatile boolean mIsPaused = false;

    private ReentrantLock mLock;

    private Condition mPausedWait;

    private SearchIndexThread(SearchBlockingQueue<DataItem> hookQueue, SleepStrategy sleepStrategy)
    {
        mHookDataQueue = hookQueue;
        mSleepStrategy = sleepStrategy;
        mLargeDataQueue = LargeDataItemManager.getLargeDataQueue();
        mDataEmptyCount = 0;
        mLock = new ReentrantLock();
        mPausedWait = mLock.newCondition();
        mInstance = this;
    }

    /**
     * Creates the instance lazily with a fresh hook queue and the default sleep strategy; it does
     * not start the thread.
     */
    public static SearchIndexThread getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new SearchIndexThread(new DataItemHookQueue(), SleepStrategyFactory
                    .getDefaultSleepStrategy());
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance or the constructor has run, without creating anything.
     */
    public static SearchIndexThread getExistInstance()
    {
        return mInstance;
    }

    /**
     * Creates the instance if none exists, so an early wakeup call makes a thread object that is
     * still unstarted.
     */
    public static void wakeupIndexThread()
    {
        getInstance().wakeup();
    }

    public static void pauseIndexThread()
    {
        getInstance().pause();
    }

    /**
     * The hook queue always wins. The large-item queue is used only while the screen is off, so
     * with the hook queue empty, the screen on and large items waiting, this returns null after a
     * sleep and counts an empty poll.
     */
    private SearchBlockingQueue<DataItem> getCurrentDataQueue()
            throws OperationFailedException, InterruptedException
    {
        SearchBlockingQueue<DataItem> currentQueue = null;
        if (!mHookDataQueue.isEmpty())
        {
            currentQueue = mHookDataQueue;
        }
        else if (!ScreenStateReceiver.mScreenOn && !mLargeDataQueue.isEmpty())
        {
            currentQueue = mLargeDataQueue;
        }
        else
        {
            handleSleep();
        }
        return currentQueue;
    }

    private void handleSleep() throws InterruptedException
    {
        // The count goes up before sleeping, so the tenth empty call in a row pauses the thread.
        mDataEmptyCount++;
        sleep();
        if (mDataEmptyCount >= DATAQUEUE_PEEK_COUNT)
        {
            // Reset here so that after a wakeup the thread again needs ten empty polls before it
            // pauses.
            mDataEmptyCount = 0;
            // Only flags the CPU sampling thread to stop; it does not interrupt it as a Java
            // thread.
            CPUManager.getInstance().interruptCPUThread();
            // Only sets the flag; the thread blocks at the next checkPaused at the top of the
            // loop.
            pause();
        }
    }

    @Override
    public void run()
    {
        try
        {
            getIndex();
            // Items queued before the indexer is ready are discarded here.
            mHookDataQueue.clear();
            while (!isInterrupted())
            {
                // Checked on every iteration, so a pause takes effect before the next queue is
                // read.
                checkPaused();
                SearchBlockingQueue<DataItem> currentQueue = getCurrentDataQueue();
                if (currentQueue != null)
                {
                    DataItem dataItem = currentQueue.poll();
                    if (dataItem != null)
                    {
                        mDataEmptyCount = 0;
                        processDataItem(mIndexer, dataItem);
                        // Example: three items queued, the third poll empties the queue, so one
                        // commit covers all three; a queue of 120 commits after items 50, 100 and
                        // 120.
                        if (mDocCount >= DEFAULT_FLUSH_INTERVAL || currentQueue.isEmpty())
                        {
                            commit(mIndexer);
                            // The hook queue is committed even when the batch came from the
                            // large-item queue.
                            if (mHookDataQueue != null)
                            {
                                mHookDataQueue.commit();
                            }
                        }
                        // The sleep strategy throttles between items as well as between empty
                        // polls.
                        sleep();
                    }
                }
            }
            // Reached only when the interrupt flag is seen at the loop test; an interrupt during
            // sleep or await arrives as InterruptedException instead.
            LoggerFactory.logger.info(SearchIndexThread.class, "Interrupted!");
        }
        catch (OperationFailedException e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
        catch (SearchIndexException e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
        catch (InterruptedException e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
        catch (Exception e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
        finally
        {
            // Runs on every exit, including the storage-limit failure thrown by commit.
            releaseIndexerSilently();
        }
    }

    /**
     * A lookup failure is logged and swallowed, leaving mIndexer unchanged, so run continues
     * without an indexer.
     */
    private void getIndex()
    {
        try
        {
            mIndexer = SearchIndexerManager.INSTANCE
                    .getSearchIndexer("/data/data/com.welrerio.filemanager/ram/index");
            mIndexer.setBufferedDocs(DEFAULT_FLUSH_INTERVAL);
            mIndexer.setRamBufferSize(DEFAULT_RAM_BUFFER_SIZE);
        }
        catch (SearchIndexException e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
    }

    protected void commit(SearchIndexer indexer) throws OperationFailedException,
            SearchIndexException
    {
        // Checked before committing, so when storage is full nothing is committed, the doc count
        // is not reset, and run ends.
        if (DiskSpaceHandler.INSTANCE.checkIfStorageLimitMeet())
        {
            throw new OperationFailedException("StorageLimitMeeted! Will Stop DataQueueExector!");
        }
        if (null != indexer)
        {
            indexer.commit();
        }
        mDocCount = 0;
    }

    private void releaseIndexerSilently()
    {
        try
        {
            if (null != mIndexer)
            {
                mIndexer.release();
            }
        }
        catch (SearchIndexException e)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, e);
        }
        catch (Throwable t)
        {
            LoggerFactory.logger.error(SearchIndexThread.class, t);
        }
    }

    protected void processDataItem(SearchIndexer indexer, DataItem dataItem)
            throws InterruptedException
    {
        if (null != indexer)
        {
            DataItemProcessor.process(indexer, dataItem);
            // Counted only after processing returns without throwing.
            mDocCount++;
        }
    }

    private void sleep() throws InterruptedException
    {
        // With no strategy there is no delay at all, so empty polls reach the pause threshold
        // almost immediately.
        if (mSleepStrategy != null)
        {
            mSleepStrategy.sleep(200L);
        }
    }

    public void pause()
    {
        mLock.lock();
        try
        {
            mIsPaused = true;
        }
        finally
        {
            mLock.unlock();
        }
    }

    public void wakeup()
    {
        mLock.lock();
        try
        {
            if (mIsPaused)
            {
                mIsPaused = false;
                // Signals only when actually paused; only the index thread waits on this
                // condition.
                mPausedWait.signal();
            }
        }
        finally
        {
            mLock.unlock();
        }
    }

    private void checkPaused() throws InterruptedException
    {
        mLock.lock();
        try
        {
            // A loop rather than an if, so a spurious wakeup while still paused waits again.
            while (mIsPaused)
            {
                mPausedWait.await();
            }
        }
        finally
        {
            mLock.unlock();
        }
    }
}
