package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class BrowserProcessor extends DatabaseProcessor {
	public static final Uri BROWSER_CONTENT_URI = Uri.parse("content://com.android.browser/bookmarks");
	public static final Uri BROWSER_HISTORY_CONTENT_URI = Uri.parse("content://com.android.browser/history");
	@Override
	protected Cursor getData() {
		String where =null;
		// Only bookmark entries, not folders, are compared when watching bookmarks.
		if (BROWSER_CONTENT_URI.equals(mUri)){
			where=" folder = 0";
		}
		Cursor appCur = mCurrentContext.getContentResolver().query(
				mUri, null, where,
				null, BaseColumns._ID + "  DESC");
		return appCur;
	}

	public int getAppHashValue(Cursor cur,Uri appUri) {
		String temp="";
		temp+=cur.getString(cur.getColumnIndex("title"))+",";
		temp+=cur.getString(cur.getColumnIndex("url"))+",";
		// The version column is read only for bookmarks; history rows are hashed from title and
		// url alone.
		if (BROWSER_CONTENT_URI.equals(mUri)){
			temp+=cur.getInt(cur.getColumnIndex("version"));
		}
		return temp.hashCode();
	}

}
