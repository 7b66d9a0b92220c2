package com.welrerio.monitor.processor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;

public class ContactsProcessor extends DatabaseProcessor {

	@Override
	protected void notifyAppChange() {
	    broadcastDataChg();
	    write2HashValueTable();
	}
	
	@Override
	protected Cursor getData() {
		String where = " deleted = 0";
		Cursor appCur = mCurrentContext.getContentResolver().query(
				mUri, null, where, null,
				BaseColumns._ID + "  DESC");
		return appCur;
	}

	protected void broadcastDataChg() {
		if (!mMonitorList.isEmpty()){
			String temp = null;
			if (mMonitorList.get(0) != null){
				temp = "/data/data/com.android.providers.contacts/databases/contacts2.db$raw_contacts$";
			}
			
			StringBuilder idStr = new StringBuilder();
			Intent intent = new Intent("art.search.SQLITE_CHANGE");
			
			for(int i = 0; i < mMonitorList.size(); i++){
				// A DELETEALL_OP replaces the id list with the fixed "0$1" value and stops the loop.
				if (DELETEALL_OP == mMonitorList.get(i).operation){
					intent.putExtra("value", temp + "0$1");
					break;
				}
				idStr.append(mMonitorList.get(i).rowId).append("-").append(mMonitorList.get(i).operation)
					.append(';');
				// On the last entry the trailing ';' is dropped and "$23" is appended, e.g.
				// "…$raw_contacts$5-18;6-9$23".
				if ((i+1) == mMonitorList.size()){	
					idStr.deleteCharAt(idStr.length()-1);
					idStr.append('$').append(String.valueOf(23));
					intent.putExtra("value",temp + idStr.toString());
				}
			}
			mCurrentContext.sendBroadcast(intent);
			// The list is cleared even when nothing was put in the extra.
			mMonitorList.clear();
		}
	}

	 public int getAppHashValue(Cursor cur,Uri appUri) {
		 //Display name, version and contact id identify a change of the raw contact.
		 int contact_id =cur.getInt(cur.getColumnIndex(RawContacts.CONTACT_ID));
	     String name = cur.getString(cur.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
	     int version = cur.getInt(cur.getColumnIndex(RawContacts.VERSION));
		 String temp=name+","+version+","+contact_id+",";
		 return temp.hashCode();
	}
}
