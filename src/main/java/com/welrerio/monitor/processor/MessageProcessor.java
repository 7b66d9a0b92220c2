/*
 * Tracks SMS and MMS rows on top of the database scan. Changed rows go to a message-specific
 * change log and, unless a recrawl is under way, to the general change log too. Newly inserted
 * rows are also collected as QscData and sent together by broadcastDataChg(). A static recrawl
 * flag shared by all instances is set from outside and consumed by readRecrawlFlag() under a
 * static lock.
 */
package com.welrerio.monitor.processor;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.welrerio.monitor.MonitorProvider;
import com.welrerio.monitor.MonitorUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class MessageProcessor extends DatabaseProcessor {
	public static final String MSG_MIME = "message";
	public static final String SMS_MIME = "message/sms/android";
	public static final String MMS_MIME = "message/mms/android";
	public static final String MMS_SMS_MIME = "message/mms-sms/android";
	
	public static final String SMS_CONTENT_TBL = "sms";
	public static final String MMS_CONTENT_TBL = "pdu";
	
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
	public static final Uri MSG_THREAD_CONTENT_URI = Uri.parse("content://mms-sms");
	
	private final String DATE_COL = "date";
	private final String ADDR_COL = "address";
	private final String THREAD_ID_COL = "thread_id";
	
	protected LinkedList<MonitorUtil.QscData> mQscDataList;
	
	private boolean mMsgFlag = false;
	private static boolean mMsgRecrawlFlag = false;
	
	private static ReentrantLock mLock = new ReentrantLock();
	
	public MessageProcessor() {
		mQscDataList = new LinkedList<MonitorUtil.QscData>();
	}
	
	public static void deleteDataInChgLog(Context ctx, String resid) {
		// Matches the id itself or any id under it: "12" removes "12" and "12/3" but not "123".
		String where = "resourceid = ? or resourceid like ?";
		ctx.getContentResolver().delete(MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI, where,
				new String[]{resid, resid + "/%"});
	}
	
	@Override
	public void writeData2ChgLog() {
		// Recrawl mode needs both the flag consumed by readRecrawlFlag() and the MONITOR_RECRAWL
		// bit; only then is the message log written alone.
		if(mMsgFlag == true && checkFlag(MONITOR_RECRAWL) == true) {
			// 重新抓取时只写入短信变化记录表
			writeData2MsgChgLog();
		} else {
			// The message log is written first because super.writeData2ChgLog() clears
			// mMonitorList; in the reverse order this step would find the list empty.
			writeData2MsgChgLog();
			super.writeData2ChgLog();
		}
	}	
	
	public void writeData2MsgChgLog() {
		if(mMonitorList.size() == 0) {
			return;
		}
	
		LogData ld = new LogData();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		for(int i=0; i<mMonitorList.size(); ++i) {
			MonitorData md = mMonitorList.get(i);
			getLogDataInfo(md, ld);
			
			// Message-log rows carry only the resource id and the action.
			ops.add(ContentProviderOperation.newInsert(MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI)
									 .withValue(RESID, ld.mResid)
									 .withValue(ACTION, md.operation)
				 					 .build());
			
			ld.reset();
		}

		try {
			mCurrentContext.getContentResolver().applyBatch("filemanager_monitorData", ops);
		} catch (RemoteException e) {
			/* donothing */
		} catch (OperationApplicationException e) {
		    Log.e("MsgDatabaseData", e.getLocalizedMessage());
		}
	}
	
	/**
	 * 处理发给quickshortcutcast的数据
	 */
	@Override
	protected void handlerBroadcastData(Cursor appCur, Cursor monitorCur, int op) {
		// Only inserts are collected; updates and deletes add nothing to the broadcast list.
		if(INSERT_OP == op) {
			// 处理数据广播，包括类型，时间，number，mime
			String sms_uri = SMS_CONTENT_URI.toString();
			String mms_uri = MMS_CONTENT_URI.toString();
			
			long time = appCur.getLong(appCur.getColumnIndex(DATE_COL));
			// Column 0 is taken as the row id.
			int id = appCur.getInt(0);
			String mime = "";
			String number = "";
			int th_id = -1;
			
			// SMS rows supply the address and MMS rows the thread id; th_id stays -1 for SMS, and
			// a URI matching neither leaves mime and number empty.
			if(mUri.toString().equalsIgnoreCase(sms_uri)) {
				// sms
				mime = SMS_CONTENT_TBL;
				number = appCur.getString(appCur.getColumnIndex(ADDR_COL));
			} else if(mUri.toString().equalsIgnoreCase(mms_uri)) {
				//MMS
				mime = MMS_CONTENT_TBL;
				th_id = appCur.getInt(appCur.getColumnIndex(THREAD_ID_COL));
			}
			
			MonitorUtil.QscData qd = new MonitorUtil.QscData(id, time, number, mime, th_id);
			mQscDataList.add(qd);
		}
	}
	
	@Override
	protected void broadcastDataChg() {
		// 进行数据的广播通知
		MonitorUtil.notifyQsc(mCurrentContext, mQscDataList);
	}	
	
	public static void setRecrawlFlag(boolean msgFlag) {
		mLock.lock();
		try {
			// The flag is static, so one setter call is seen by whichever instance next calls
			// readRecrawlFlag().
			mMsgRecrawlFlag = msgFlag;	
		} finally {
			mLock.unlock();
		}
	}
	
	public void readRecrawlFlag() {
		mLock.lock();
		try {
			// Reads and clears in one locked step, so each set is consumed by only one reader.
			mMsgFlag = mMsgRecrawlFlag;
			mMsgRecrawlFlag = false;
		} finally {
			mLock.unlock();
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		// Drops the recrawl state read for the last run, so the next run must read the flag again.
		mMsgFlag = false;
	}
	
	@Override
	public int getAppHashValue(Cursor cur, Uri appUri) {
		String temp = "";
		// Example for SMS: id "7", date 10, read 1 and type 2 give "7,10,1,2"; MMS ends with
		// msg_box instead, and any other URI leaves a trailing comma.
		temp += cur.getString(cur.getColumnIndex("_id")) + ",";
		temp += cur.getInt(cur.getColumnIndex(DATE_COL)) + ",";
		temp += cur.getInt(cur.getColumnIndex("read")) + ",";
		if(appUri.equals(SMS_CONTENT_URI)) {
			temp += cur.getInt(cur.getColumnIndex("type"));
		} else if(appUri.equals(MMS_CONTENT_URI)){
			temp += cur.getInt(cur.getColumnIndex("msg_box"));
		}
		return temp.hashCode();
	}
}
