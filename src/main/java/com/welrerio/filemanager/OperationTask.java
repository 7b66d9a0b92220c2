package com.welrerio.filemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs an Operation off the main thread with a progress dialog, and shows on the main thread the
 * dialogs its result codes ask for.
 */
public class OperationTask extends AsyncTask<Integer, String, Void> {
    private final Operation mOperation;
    private final Context mContext;
    /**
     * notifyUpdateUI is called from the worker thread, and dialogs must be built on the main
     * looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;

    public OperationTask(Operation operation, Context context) {
        mOperation = operation;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(mOperation.mProgressTitle);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // The back key cannot close the progress dialog; only onPostExecute dismisses it, when
        // startOperation returns.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        mOperation.startOperation();
        return null;
    }

    /**
     * Called from the worker; publishProgress hands the text to onProgressUpdate on the main
     * thread.
     */
    void updateProgress(String info) {
        publishProgress(info);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mProgressDialog.setMessage(values[0]);
        // A total of 0 would divide by zero, so the bar stays where it was.
        if (mOperation.mTotalSize > 0) {
            // The long product is taken before dividing: 30 of 120 bytes gives 3000 / 120 = 25.
            mProgressDialog.setProgress((int) (mOperation.mTotalOperSize * 100 / mOperation.mTotalSize));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        mProgressDialog.dismiss();
    }

    /**
     * 101 asks yes or no, 104 tells of no space; every other code shows the operation's error.
     */
    public void notifyUpdateUI(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so a 101 dialog closes only through a button, and that calls
                // setOk or setCancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(false);
                if (code == 101) {
                    builder.setTitle(mOperation.mYNDlgTitle).setMessage(mOperation.mYNDlgInfo)
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mOperation.setOk();
                                }
                            }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mOperation.setCancel();
                                }
                            });
                } else if (code == 104) {
                    // The OK here and below calls neither setOk nor setCancel.
                    builder.setTitle(mOperation.mYNDlgTitle).setMessage(mOperation.mYNDlgInfo)
                            .setPositiveButton(R.string.dialog_ok, null);
                } else {
                    builder.setTitle(mOperation.mProgressTitle).setMessage(mOperation.mErrorInfo)
                            .setPositiveButton(R.string.dialog_ok, null);
                }
                builder.show();
            }
        });
    }
}
