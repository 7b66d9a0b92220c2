package com.welrerio.monitor.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.welrerio.monitor.MonitorManager;
import com.welrerio.monitor.MonitorProvider;

public class DatabaseProcessor extends GenericProcessor {
    public static final String DATA_INDEX_COLS = "index_cols";
    public static final String DATA_MONITOR_COLS = "monitor_cols";
    private Cursor mAppCur;
    private Cursor mMonitorCur;

    protected String mIndexColumnStr;
    protected String mMonitorColumnStr;

    protected int mCheckMonitorPos = 0;
    protected int mCheckAppsPos = 0;
    @Override
    protected void init() {
        mMonitorList.clear();
        mRecordList.clear();

        mCheckMonitorPos = 0;
        mCheckAppsPos = 0;
        mCount = 0;
    }

    @Override
    public void reset() {
        init();

        if (mAppCur != null) {
            mAppCur.close();
        }

        if (mMonitorCur != null) {
            mMonitorCur.close();
        }
    }

    @Override
    protected void checkChgItem() {
        String where = "urivalue = ?";
        String whereParams[] = new String[] { mUri.toString() };

        Uri uri = MonitorProvider.MONITOR_CHECK_URI;

        // Fresh cursors are opened only when both saved positions are zero; otherwise the cursors
        // kept from the previous call are resumed.
        if (mCheckAppsPos == 0 && mCheckMonitorPos == 0) {
            mAppCur = getData();

            mMonitorCur = mCurrentContext.getContentResolver().query(uri,
                    null, where, whereParams, "app_id  DESC");
        }

        try {
            if(mAppCur == null || mMonitorCur == null) {
                return;
            }

            mAppCur.moveToPosition(mCheckAppsPos);
            mMonitorCur.moveToPosition(mCheckMonitorPos);

            chkData(mUri, mAppCur, mMonitorCur);
        } finally {
            // A pass that stopped midway, with rows left and a cursor moved, keeps both cursors
            // and their positions for resuming. Otherwise both are closed and the positions
            // cleared, so the next call opens fresh cursors.
            if (mAppCur != null && mMonitorCur != null
                    && (!mAppCur.isAfterLast() || !mMonitorCur.isAfterLast())
                    && (mAppCur.getPosition() > 0 || mMonitorCur.getPosition() > 0)) {
                mCheckAppsPos = mAppCur.getPosition();
                mCheckMonitorPos = mMonitorCur.getPosition();
            } else {
                if (mAppCur != null) {
                    mAppCur.close();
                }
                if (mMonitorCur != null) {
                    mMonitorCur.close();
                }
                mCheckAppsPos = 0;
                mCheckMonitorPos = 0;
            }
        }
    }

    protected Cursor getData() {
        Cursor appCur = mCurrentContext.getContentResolver().query(mUri, null,
                null, null, BaseColumns._ID + "  DESC");
        return appCur;
    }

    protected void chkData(Uri appUri, Cursor appCur, Cursor monitorCur) {
        int op;
        try {
            int idColumn= appCur.getColumnIndexOrThrow(BaseColumns._ID);
            // Walks both cursors as a merge: each is sorted by descending id, so the larger id is
            // the row the other side lacks. App id 7 against monitor id 5 means 7 is new (an
            // insert); monitor id 7 against app id 5 means 7 was removed (a delete).
            while (!checkFlag(MONITOR_CANCEL | MONITOR_PAUSE)
                    && (!monitorCur.isAfterLast() || !appCur.isAfterLast())) {
                if (appCur.isAfterLast()) {
                    op = DELETE_OP;
                    handlerChkData(appUri, appCur, monitorCur, op);
                    monitorCur.moveToNext();
                } else if (monitorCur.isAfterLast()) {
                    op = INSERT_OP;
                    handlerChkData(appUri, appCur, monitorCur, op);

                    appCur.moveToNext();
                } else {
                    // Column 1 of the check table is compared as the app row id and column 2 as
                    // the stored hash, so that query's column order must stay fixed.
                    if (appCur.getInt(idColumn) < monitorCur.getInt(1)) {
                        op = DELETE_OP;
                        handlerChkData(appUri, appCur, monitorCur, op);
                        monitorCur.moveToNext();
                    } else if (appCur.getInt(idColumn) > monitorCur
                            .getInt(1)) {
                        op = INSERT_OP;
                        handlerChkData(appUri, appCur, monitorCur, op);

                        appCur.moveToNext();
                    } else {
                        // Equal ids compare hashes: a matching hash is unchanged, any other
                        // hash is an update.
                        int hashvalue = getAppHashValue(appCur,mUri);
                        if (hashvalue == monitorCur.getInt(2)) {
                            op = CHECK_OP;
                            handlerChkData(appUri, appCur, monitorCur, op);
                            appCur.moveToNext();
                            monitorCur.moveToNext();
                        } else {
                            op = UPDATE_OP;
                            handlerChkData(appUri, appCur, monitorCur, op);
                            appCur.moveToNext();
                            monitorCur.moveToNext();
                        }
                    }
                }
                checkAndSleep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handlerChkData(Uri appUri, Cursor appCur, Cursor monitorCur,
            int op) {
        if (MonitorManager.mIsPlugin && op != DELETE_OP && appCur != null && appUri.toString().startsWith("content://media/external")){
            String filePath = appCur.getString(appCur.getColumnIndex(FileProcessor.COL_DATA));
            if (filePath != null && -1 != filePath.indexOf("/.")) return;
        }
        handlerMonitorData(appUri, appCur, monitorCur, op);
        handlerRecordData(appUri, appCur, monitorCur, op);
        handlerBroadcastData(appCur, monitorCur, op);
    }

    protected void handlerMonitorData(Uri appUri, Cursor appCur, Cursor monitorCur,
            int op) {
        // With MONITOR_RECRAWL set, unchanged rows are also reported, as inserts, so listeners
        // can rebuild a full list.
        if (op != CHECK_OP || checkFlag(MONITOR_RECRAWL)) {
            int idIndex = appCur.getColumnIndexOrThrow(BaseColumns._ID);
            MonitorData data = new MonitorData();
            data.operation = op;
            if (INSERT_OP == op || UPDATE_OP == op) {
                data.rowId = appCur.getInt(idIndex);
            } else if (DELETE_OP == op || DELETEALL_OP == op) {
                data.rowId = monitorCur.getInt(1);
            } else if (CHECK_OP == op) {
                data.rowId = appCur.getInt(idIndex);
                data.operation = INSERT_OP;
            }
            mMonitorList.add(data);
        }
    }

    protected void handlerRecordData(Uri appUri, Cursor appCur, Cursor monitorCur,
            int op) {
        if (op != CHECK_OP) {
            int idIndex = appCur.getColumnIndexOrThrow(BaseColumns._ID);
            RecordData rd = new RecordData();
            ContentValues values = new ContentValues();
            if (INSERT_OP == op) {
                rd.values = getRecordValue(appCur, idIndex, values,appUri);
            } else if (DELETE_OP == op) {
                rd.where = BaseColumns._ID+" = ?";
                // Deletes and updates address the check-table row by its own column 0, not by the
                // app row id.
                rd.whereParams = new String[] { String.valueOf(
                        monitorCur.getInt(0)) };
            } else if (UPDATE_OP == op) {
                rd.values = getRecordValue(appCur, idIndex, values,appUri);
                rd.where = BaseColumns._ID + " = ?";
                rd.whereParams = new String[] { String.valueOf(
                        monitorCur.getInt(0)) };
            } else if (DELETEALL_OP == op) {
                rd.where = "urivalue = ?";
                rd.whereParams = new String[] { appUri.toString() };
            }
            rd.operation = op;
            mRecordList.add(rd);
        }
    }

    protected ContentValues getRecordValue(Cursor cur, int index,
            ContentValues values,Uri appUri) {
        int hashvalue = getAppHashValue(cur,appUri);
        values.put("app_id", cur.getInt(index));
        values.put("hashvalue", hashvalue);
        values.put("urivalue", appUri.toString());
        return values;
    }

    @Override
    protected void notifyAppChange() {
        broadcastDataChg();
        writeData2ChgLog();
        write2HashValueTable();
    }

    protected void write2HashValueTable() {
        Uri uri = MonitorProvider.MONITOR_CHECK_URI;
        RecordData rd;
        int op;

        for (int j = 0; j < mRecordList.size(); j++) {
            rd = mRecordList.get(j);
            op = rd.operation;
            if (INSERT_OP == op) {
                mCurrentContext.getContentResolver().insert(uri, rd.values);
            } else if (DELETE_OP == op) {
                mCurrentContext.getContentResolver().delete(uri, rd.where,
                        rd.whereParams);
            } else if (DELETEALL_OP == op) {
                mCurrentContext.getContentResolver().delete(uri, rd.where,
                        rd.whereParams);
            } else if (UPDATE_OP == op) {
                mCurrentContext.getContentResolver().update(uri, rd.values,
                        rd.where, rd.whereParams);
            }
        }
        // Pending records are dropped after writing, so each pass writes its changes once.
        mRecordList.clear();
    }

    protected void getLogDataInfo(MonitorData md, LogData ld) {
        ld.mMime = mMime;
        ld.mUri =mUri.toString();
        ld.mResid = Uri.withAppendedPath(mUri,
                String.valueOf(md.rowId)).toString();
    }

    /**
     * Hashes the comma-joined values of the configured monitor columns. A failing column stops the
     * join, and the partial string is still hashed.
     */
    public int getAppHashValue(Cursor cur,Uri uri) {
        String temp = "";

        try{
            String[] cols = mMonitorColumnStr.split(",");
            for (int i = 0; i < cols.length; i++){
                temp += cur.getString(cur.getColumnIndex(cols[i].trim()))+",";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FMgr_Monitor","Get the column value failed in :getPluginHashValue()");
        }

        return temp.hashCode();
    }

    public void setMonitorColumns(String monitorCols) {
        mMonitorColumnStr = monitorCols;
    }

    public void setIndexColumns(String indexCols) {
        mIndexColumnStr = indexCols;
    }
}
