/*
 * Base for archive-extraction operations. start runs the work through an OperationTask, and setOk
 * and setCancel record the user's answer in mIsCancel and wake threads waiting on mLock.
 * handleResult turns a numeric result code into dialog or error strings before forwarding a code
 * to the task.
 */
package com.welrerio.filemanager;

import android.content.Context;

import com.welrerio.filemanager.util.LogHelper;

public class OperationDecompress extends Operation {
    private static final String TAG = "OperDecompress";
    private static LogHelper Log = LogHelper.getLogger();
    public OperationDecompress(Context ctx, String curPath, String srcPath) {
        mContext = ctx;
        mCurPath = curPath;
        mSrcPath = srcPath;
    }

    @Override
    public void start() {
        // Each call makes a new OperationTask and executes it with the single Integer argument 1.
        mTask = new OperationTask(this, mContext);
        mTask.execute(Integer.valueOf(1));
    }
    /**
     * Does nothing here; OperationUnrar overrides it and calls this first.
     */
    @Override
    public void startOperation() {
    }

    @Override
    public void setOk() {
        // The flag is written and notifyAll is called while holding mLock, so any thread in
        // mLock.wait() wakes and sees the new value; without the notify such a thread would stay
        // blocked.
        synchronized (mLock) {
            mIsCancel = false;
            mLock.notifyAll();
        }
    }

    @Override
    public void setCancel() {
        synchronized (mLock) {
            mIsCancel = true;
            mLock.notifyAll();
        }
    }
    @Override
    public void handleResult(int result) {
        // Codes 104, 101 and 112 fill the yes/no dialog title and text, and the others fill
        // mErrorInfo. Codes 107 and 109 are both forwarded as 106, and 112 as 101, so the task
        // sees fewer distinct codes than this switch handles. Unlisted codes are ignored.
        switch (result) {
            case 104:
                mYNDlgTitle = mContext.getText(R.string.op_no_space).toString();
                mYNDlgInfo = mContext.getString(R.string.op_no_enough_space);
                mTask.notifyUpdateUI(104);
                break;
            case 108:
                mErrorInfo = mContext.getString(R.string.op_error_no_dir, mSrcPath);
                mTask.notifyUpdateUI(108);
                break;
            case 107:
                mErrorInfo = mContext.getString(R.string.op_read_zip_error);
                mTask.notifyUpdateUI(106);
                break;
            case 101:
                mYNDlgTitle = mContext.getText(R.string.op_file_overwrite).toString();
                mYNDlgInfo = mContext.getString(R.string.op_file_exists);
                mTask.notifyUpdateUI(101);
                break;
            case 105:
                mErrorInfo = mContext.getString(R.string.file_unwrite);
                mTask.notifyUpdateUI(105);
                break;
            case 109:
                mErrorInfo = mContext.getString(R.string.op_read_rar_error);
                mTask.notifyUpdateUI(106);
                break;
            case 110:
                mErrorInfo = mContext.getString(R.string.op_encrypted_error);
                mTask.notifyUpdateUI(110);
                break;
            case 111:
                mErrorInfo = mContext.getString(R.string.op_unrar_file_error);
                mTask.notifyUpdateUI(111);
                break;
            case 112:
                mYNDlgTitle = mContext.getText(R.string.op_unrar_yndlg_title).toString();
                mYNDlgInfo = mContext.getString(R.string.op_unrar_yndlg_msg);
                mTask.notifyUpdateUI(101);
                break;
            default:
                break;
        }
    }
}
