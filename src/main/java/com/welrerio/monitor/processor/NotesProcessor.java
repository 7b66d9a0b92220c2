/*
 * Supplies the row hash for notes from the id and modified columns; for example, id "3" and
 * modified 40 hash the string "3,40".
 */
package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;

public class NotesProcessor extends DatabaseProcessor {
	
	@Override
	public int getAppHashValue(Cursor cur, Uri appUri) {
		String temp = "";
		temp += cur.getString(cur.getColumnIndex("_id")) + ",";
		temp += cur.getInt(cur.getColumnIndex("modified"));
		return temp.hashCode();
	}
}
