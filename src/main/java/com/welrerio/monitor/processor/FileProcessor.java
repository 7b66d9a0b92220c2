package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class FileProcessor extends DatabaseProcessor {
	public static final Uri SDCARD_CONTENT_URI = Uri.parse("content://media/external/file");
	public static String  COL_DATA = "_data";
	@Override
	protected Cursor getData() {				
		// Only rows with media type 0 or no media type are scanned.
		String where = " (media_type = 0) or (media_type is null)";
		Cursor appCur = mCurrentContext.getContentResolver().query(mUri, null, where, null, BaseColumns._ID + "  DESC");
		return appCur;
	}
	
	public int getAppHashValue(Cursor cur,Uri appUri) {
		String temp ="";
		temp+=cur.getInt(cur.getColumnIndex(BaseColumns._ID))+",";
		temp+=cur.getString(cur.getColumnIndex(COL_DATA));
		return temp.hashCode();
	}
	
	// Files and folders whose path contains a hidden segment are skipped.
	protected void handlerChkData(Uri appUri, Cursor appCur, Cursor monitorCur, int op) {
		String filePath = null;
		if (appCur != null){
			filePath = appCur.getString(appCur.getColumnIndex(COL_DATA));
		}
        // Skips any path containing "/." such as "/sdcard/.cache/a". Rows without a path are still
        // processed.
        if (filePath == null || -1 == filePath.indexOf("/.")) {
            super.handlerChkData(appUri, appCur, monitorCur, op);
        }
    }
}
