/*
 * Serves five SQLite tables through fixed content URIs, resolving each URI to a table name with
 * getTableName; onCreate must run first because it sets those names and the database helper.
 * Queries on the change-log URI return only the single next pending row, and the message change
 * log is always read in id order. Inserts into the change log replace any row with the same
 * resource id, while other tables take a plain insert. Every insert notifies observers of the URI,
 * but update and delete skip notification whenever the target is the message log table, which also
 * receives every URI not otherwise recognised.
 */
package com.welrerio.monitor;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class MonitorProvider extends ContentProvider {

    public static final Uri MONITOR_CHGLOG_URI = Uri.parse("content://filemanager_monitorData/dataChgLog");
    
    public static final Uri MONITOR_MESSAGE_CHGLOG_URI = Uri.parse("content://filemanager_monitorData/msgDataChgLog");
    
    public static final Uri MONITOR_CHECK_URI = Uri.parse("content://filemanager_monitorData/apphash");
    
    public static final Uri MONITOR_PRIORITY_URI = Uri.parse("content://filemanager_monitorData/priority");
    
    public static final Uri MONITOR_PLUGIN_URI = Uri.parse("content://filemanager_monitorData/plugin");
    
    private DatabaseHelper mOpenHelper;
    
    private String mLogTableName;
    
    private String mMsgLogTableName;
    
    private String mChkTableName;
    
    private String mPriorityTableName;
    
    private String mPluginTableName;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mLogTableName = "dataChgLog";
        mMsgLogTableName = "msgDataChgLog";
        mChkTableName = "apphash";
        mPriorityTableName = "priority";
        mPluginTableName = "plugin";
        mOpenHelper = new DatabaseHelper(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String tableName = getTableName(uri);
        qb.setTables(tableName);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor;
        if (uri.equals(MONITOR_CHGLOG_URI)) {
            String sort = "priority DESC, _id ASC";
            // The limit of "1" returns at most one row: the highest priority wins, and ties go to
            // the lowest _id. For example, rows (_id 3, priority 5) and (_id 1, priority 2) yield
            // only _id 3. The caller's sortOrder is ignored here.
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sort, "1");
        } else if (uri.equals(MONITOR_MESSAGE_CHGLOG_URI)) {
            String sort = "_id ASC";
            // The caller's sortOrder is replaced, so message change-log rows always come back
            // oldest id first.
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sort);
        } else {
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        int count = db.delete(tableName, selection, selectionArgs);
        // Notification is skipped for the message log table. Since getTableName sends unknown URIs
        // there too, deletes through such URIs are silent as well.
        if ((count > 0) && (!tableName.equals(mMsgLogTableName))) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        if (MONITOR_CHGLOG_URI.equals(uri)) {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT OR REPLACE ");
            sql.append(" INTO ");
            sql.append(tableName);
            // i holds the number of supplied values and stays 0 when values is null or empty.
            int i = 0;
            if ((values != null) && (values.size() > 0)) {
                i = values.size();
            }
            Object[] bindArgs = new Object[0];
            if ((values != null) && (i > 0)) {
                // replaces an existing row with the same resource id, values are bound as text
                sql.append(" VALUES ( (select _id from ");
                sql.append(tableName);
                // Seven placeholders follow the subselect's one, and bindArgs below supplies eight
                // values in that order, so resourceid is bound twice: once to find the existing
                // _id and once as the column value.
                sql.append(" where resourceid=?),?,?,?,?,?,?");
                // String.valueOf turns a missing key's null into the four-letter text "null", so
                // absent fields are stored as that text rather than as SQL NULL.
                bindArgs = new Object[] {
                        String.valueOf(values.get("resourceid")),
                        String.valueOf(values.get("urivalue")),
                        String.valueOf(values.get("mime")),
                        String.valueOf(values.get("resourceid")),
                        String.valueOf(values.get("action")),
                        String.valueOf(values.get("priority")),
                        String.valueOf(values.get("internal"))
                };
            }
            // The last column is always written as 0 and is never taken from values.
            sql.append(",0)");
            db.execSQL(sql.toString(), bindArgs);
        } else {
            db.insert(tableName, null, values);
        }
        notifyChange(uri);
        // The URI passed in is returned as is, not a URI for the new row.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        int count = db.update(tableName, values, where, whereArgs);
        if ((count > 0) && (!tableName.equals(mMsgLogTableName))) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results = null;
        try {
            // A failed batch is logged and handed on to the caller.
            results = super.applyBatch(operations);
        } catch (OperationApplicationException e) {
            Log.e("FMgr_Monitor", "batch failed", e);
            throw e;
        }
        return results;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri url) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Uri.equals compares the full string form, so a URI with an extra path segment or query
     * parameter matches none of the four and falls through to the message log table.
     */
    public String getTableName(Uri uri) {
        String tn;
        if (uri.equals(MONITOR_CHGLOG_URI)) {
            tn = mLogTableName;
        } else if (uri.equals(MONITOR_CHECK_URI)) {
            tn = mChkTableName;
        } else if (uri.equals(MONITOR_PRIORITY_URI)) {
            tn = mPriorityTableName;
        } else if (uri.equals(MONITOR_PLUGIN_URI)) {
            tn = mPluginTableName;
        } else { // default table is the message change log
            tn = mMsgLogTableName;
        }
        return tn;
    }
}
