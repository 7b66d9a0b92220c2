package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class CalendarProcessor extends DatabaseProcessor {

	@Override
	protected Cursor getData() {
		// Limits the scan to events with status 0 or 1.
		String where = " (eventStatus = 0) or (eventStatus = 1)";
		Cursor appCur = mCurrentContext.getContentResolver().query(
				mUri, null, where,
				null,BaseColumns._ID + "  DESC");
		return appCur;
	}

	public int getAppHashValue(Cursor cur,Uri appUri) {
		String temp ="";
		String type = cur.getString(cur.getColumnIndex("organizer"));
		// Events whose organizer is "Phone" are identified by id and sync_data2 only; other events
		// hash their visible fields.
		if(type != null && type.trim().equalsIgnoreCase("Phone")){
			temp += cur.getString(cur.getColumnIndex("_id"))+",";
			temp += cur.getString(cur.getColumnIndex("sync_data2"));
		}else{
			temp+=cur.getString(cur.getColumnIndex("title"))+",";
			temp+=cur.getString(cur.getColumnIndex("eventLocation"))+",";
			temp+=cur.getString(cur.getColumnIndex("description"))+",";
			temp+=cur.getString(cur.getColumnIndex("duration"))+",";
			
			long tempDtstart = cur.getLong(cur.getColumnIndex("dtstart"));
			String dtstart = String.valueOf(tempDtstart);
			temp+=dtstart+",";
			
			// dtend is read as an int while dtstart is read as a long, so large dtend values are
			// truncated before hashing.
			String dtend = String.valueOf(cur.getInt(cur.getColumnIndex("dtend")));
			temp+=dtend+",";
			
			String allDay = String.valueOf(cur.getInt(cur.getColumnIndex("allDay")));
			temp+=allDay;
		}
		return temp.hashCode();
	}

}
