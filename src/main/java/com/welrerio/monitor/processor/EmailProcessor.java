package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class EmailProcessor extends DatabaseProcessor {
	public static final Uri EMAIL_CONTENT_URI = Uri.parse("content://com.android.email.provider/message");
	public static final Uri EMAIL_CONTENT_URI_O = Uri.parse("content://com.android.email.provider");
	
	public int getAppHashValue(Cursor cur,Uri appUri) {

		String temp ="";
        final String TEXT_CONTENT = "textContent";
        Cursor cursor = null;
        StringBuilder content = new StringBuilder();
       
        // Messages with a server id hash only their id and subject, without querying the body.
        String serverId = cur.getString(cur.getColumnIndex("syncServerId"));
		if(!TextUtils.isEmpty(serverId)){
			 temp += cur.getInt(cur.getColumnIndex(BaseColumns._ID))+",";
	         temp += cur.getString(cur.getColumnIndex("subject"));	         
			 return temp.hashCode();
		}
		Uri bodyUri  = Uri.withAppendedPath(EMAIL_CONTENT_URI_O, "body");		
		temp+=cur.getString(cur.getColumnIndex("fromList"))+",";
		temp+=cur.getString(cur.getColumnIndex("toList"))+",";
		temp+=cur.getString(cur.getColumnIndex("ccList"))+",";
		temp+=cur.getString(cur.getColumnIndex("bccList"))+",";
		temp+=cur.getString(cur.getColumnIndex("replyToList"))+",";
		temp+=cur.getString(cur.getColumnIndex("subject"))+",";
		// No comma follows messageId, so it runs straight into the id in the hashed string.
		temp+=cur.getString(cur.getColumnIndex("messageId"));
		temp+=cur.getInt(cur.getColumnIndex("_id"))+",";
		temp+=cur.getInt(cur.getColumnIndex("accountKey"))+",";		
		temp+=cur.getInt(cur.getColumnIndex("timeStamp"))+",";
		temp+=cur.getInt(cur.getColumnIndex("mailboxKey"))+",";

		try{
            // The body is looked up by messageKey equal to the message's row id, and every
            // matching textContent is appended.
            cursor = mCurrentContext.getContentResolver().query(
                    bodyUri, new String[] {TEXT_CONTENT}, "messageKey=?",
                    new String[] {String.valueOf(cur.getInt(cur.getColumnIndex(BaseColumns._ID)))}, null);
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex(TEXT_CONTENT));
                content.append( text + ",");
            }

        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            	Log.e("CalculateHash",e.getLocalizedMessage());
            }
        }
        temp += content.toString();
		return temp.hashCode();
	}

}
