package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.welrerio.monitor.MonitorUtil;
import com.welrerio.monitor.MonitorUtil.QscData;

import java.util.LinkedList;

public class CallLogProcessor extends DatabaseProcessor {
	public CallLogProcessor() {
        super();
    }
	
	private final String ID_COL         = "_id";
	private final String DATE_COL       = "date";
	private final String NUMBER_COL     = "number";	
	private final String CALLS_CONTENT_TBL = "calls";

	protected LinkedList<QscData> mQscDataList = new LinkedList<QscData>();
	
	@Override
	protected void handlerBroadcastData(Cursor appCur, Cursor monitorCur, int op) {		
		if (INSERT_OP == op) {
			recordDataForQsc(appCur);
		}
	}
	
	private void recordDataForQsc(Cursor appCur) {
		long time = appCur.getLong(appCur.getColumnIndex(DATE_COL));
		int id = appCur.getInt(appCur.getColumnIndex(ID_COL));
		String number = appCur.getString(appCur.getColumnIndex(NUMBER_COL));
		String mime = CALLS_CONTENT_TBL;
		QscData qd = new QscData(id, time, number, mime, -1);
		mQscDataList.add(qd);		
	}
	
	@Override
	protected void broadcastDataChg() {	
		MonitorUtil.notifyQsc(mCurrentContext, mQscDataList);
	}
	
	@Override
	public int getAppHashValue(Cursor cur, Uri appUri) {
		// Hashes the id alone, so edits to an existing row never show as updates.
		String temp = "";
		temp += cur.getString(cur.getColumnIndex(BaseColumns._ID));
		return temp.hashCode();
	}
}
