/*
 * Serves pending change rows from a content provider table one at a time as DataItem objects,
 * using the dirty column as a two-state flag. poll takes the first row at dirty=0, sets it to 1
 * and returns it. commit then deletes every row at 1, while clear resets them to 0 so they are
 * polled again. isEmpty reports whether any row is still at 0.
 */
package com.welrerio.search.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.util.OperationFailedException;

public class DataItemHookQueue implements SearchBlockingQueue<DataItem> {

	public static final String DIRTY_COLUMN="dirty";
	
	
	/**
	 * Read once when the class loads; a resolver assigned to SearchGlobalSession later is not seen
	 * here.
	 */
	private static ContentResolver mResolver = SearchGlobalSession.currentResolver;

	public void put(DataItem item) throws OperationFailedException {
		
	}

	@Override
	public boolean isEmpty() throws OperationFailedException {
		String whereClause = DIRTY_COLUMN + "=" + 0;
		Cursor dirtyCursor = null;
		try {
			dirtyCursor = mResolver.query(mMonitorDataUri, null, whereClause, null, null);
			if (dirtyCursor != null && dirtyCursor.getCount() > 0) {
				return false;
			} else {
				return true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query is reported as empty rather than thrown.
			return true;
		} finally {
			if (dirtyCursor != null) {
				dirtyCursor.close();
			}
			
		}
	}

	@Override
	public void clear() throws OperationFailedException {
		ContentValues dirtyValue = new ContentValues();
		dirtyValue.put(DIRTY_COLUMN, 0);
		String whereClause = DIRTY_COLUMN + "=" + 1;
		try {
			mResolver.update(mMonitorDataUri, dirtyValue, whereClause, null);
		} catch (Exception e) {
		}
		
	}

	@Override
	public void commit() throws OperationFailedException {
		try {
			String whereClause = DIRTY_COLUMN + "=" + 1;
			mResolver.delete(mMonitorDataUri, whereClause, null);
		} catch (Exception e) {
		}
		
	}

	@Override
	public DataItem poll() {
		DataItem dataItem = null;
		Cursor realCursor = null;
		try {
			String selection = DIRTY_COLUMN + "=" + 0;
			realCursor = mResolver.query(mMonitorDataUri, null, selection, null, null);
			if (realCursor == null || !realCursor.moveToFirst()) {
				return null;
			}
			int id = realCursor.getInt(realCursor.getColumnIndex("_id"));
		    String resourceId = realCursor.getString(realCursor.getColumnIndex("resourceid"));
		    String mime = realCursor.getString(realCursor.getColumnIndex("mime"));
		    int action = realCursor.getInt(realCursor.getColumnIndex("action"));
		    // Any action code other than the three constants becomes DELETE_ALL.
		    int type = 0;
		    if (SQLITE_DELETE == action) {
		    	type = DataItem.DELETE;
		    } else if (SQLITE_INSERT == action) {
		    	type = DataItem.ADD;
		    } else if (SQLITE_UPDATE == action) {
		    	type = DataItem.UPDATE;
		    } else {
		    	type = DataItem.DELETE_ALL;
		    }
		    
		    // Rows with a null mime are marked but not returned, so the next poll goes on to the
		    // rows after them.
		    ContentValues dirtyValue = new ContentValues();
		    dirtyValue.put(DIRTY_COLUMN, 1);
		    String whereClause = "_id = ?";
		    String [] selectionArgs = {String.valueOf(id)};
			// The row is flagged before returning so the next poll moves on. If this update
			// throws, no item is built and poll returns null.
			mResolver.update(mMonitorDataUri, dirtyValue, whereClause, selectionArgs);
		    if (null != mime) {
				dataItem = new DataItem(resourceId, mime, type);
		    }
		} catch (Exception e) {
			// poll returns null alike for no row, a failure, and a row with a null mime.
			e.printStackTrace();
		} finally {
			if (realCursor != null) {
				realCursor.close();
			}
		}
	    return dataItem;
	}

	private static final int SQLITE_DELETE = 9;
	private static final int SQLITE_INSERT = 18;
	private static final int SQLITE_UPDATE = 23;
	/**
	 * 监控数据存储URI
	 */
	private static final Uri mMonitorDataUri = Uri.parse("content://filemanager_monitorData/dataChgLog");
	
	public void close() throws OperationFailedException {
	}

}
