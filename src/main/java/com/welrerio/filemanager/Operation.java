package com.welrerio.filemanager;

import android.content.Context;

/**
 * A file operation run by an OperationTask. The worker asks the user through handleResult and
 * sendMsgandWait, and waits on mLock until setOk or setCancel wakes it.
 */
public abstract class Operation {
    protected Context mContext;
    protected String mCurPath;
    protected String mSrcPath;
    protected OperationTask mTask;
    protected final Object mLock = new Object();
    protected volatile boolean mIsCancel = false;
    protected String mYNDlgTitle;
    protected String mYNDlgInfo;
    protected String mErrorInfo;
    protected String mProgressTitle;
    protected long mTotalSize;
    protected long mTotalOperSize;

    public abstract void start();

    public abstract void startOperation();

    public abstract void setOk();

    public abstract void setCancel();

    public abstract void handleResult(int result);

    /**
     * Shows the question of the result code and blocks the worker until it is answered.
     */
    protected void sendMsgandWait(int result) {
        // handleResult runs while mLock is held, so an answer that notifies under mLock cannot get
        // in before wait. Such a notify would otherwise be lost and leave the worker waiting.
        synchronized (mLock) {
            handleResult(result);
            try {
                mLock.wait();
            } catch (InterruptedException e) {
                // An interrupt counts as a cancel, so isThreadCancel reports it from then on.
                mIsCancel = true;
            }
        }
    }

    /**
     * True once this operation or its task has been cancelled.
     */
    protected boolean isThreadCancel() {
        return mIsCancel || mTask.isCancelled();
    }

    protected void updateProgress(String info) {
        mTask.updateProgress(info);
    }
}
