/*
 * Base for monitors that scan a data source and log what changed. A caller sets the context, URI,
 * MIME and priority, then execute() clears the pause and cancel bits and runs the subclass's
 * checkChgItem(). That scan fills mMonitorList and calls checkAndSleep() for each item, which
 * periodically flushes the list through notifyAppChange(). checkFinish() ends the run, either
 * notifying once more or resetting. writeData2ChgLog() turns each queued MonitorData into one
 * change-log insert via getLogDataInfo(), applies them as a single batch and empties the queue.
 */
package com.welrerio.monitor.processor;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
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

abstract public class GenericProcessor {
	public final static String DATA_RECRAWL = "recrawl";
	
	public final static int DELETE_OP = 9;
	public final static int CHECK_OP = 0;
	public final static int DELETEALL_OP = 1;
	public final static int INSERT_OP = 18;
	public final static int UPDATE_OP = 23;
	
	//监控线程的状态
	public final static int MONITOR_PAUSE = 1;
	/**
	 * Bits kept in mMonitorFlag: PAUSE is 1, RECRAWL is 16 and CANCEL is 256, so each can be set
	 * and cleared independently.
	 */
	public final static int MONITOR_RECRAWL = 1<<4;
	public final static int MONITOR_CANCEL = 1<<8;
	
	public int mMonitorFlag = 0;
	
	public final static int PRIORITY_BOTTOM = 0;
	public final static int PRIORITY_TOO_LOW = 1;
	public final static int PRIORITY_LOW = 2;
	public final static int PRIORITY_MIDDLE = 3;
	public final static int PRIORITY_HIGH = 4;
	
	/**
	 * Column names of the change-log table; each insert built in writeData2ChgLog writes all six.
	 */
	String PRI = "priority";
	String URI = "urivalue";
	String MIME = "mime";
	String RESID = "resourceid";
	String ACTION = "action";	
	String INTERNAL = "internal";
	
	//每50个数据通知一次
	public final static int CHECK_NUMBER = 50;
	
	protected final static int SLEEP_TIME1 = 60;
	protected final static int SLEEP_TIME2 = 100;
	protected final static int SLEEP_TIME3 = 200;
	
	protected long mTimeStamp;
	protected String mMime;
	protected Uri mUri;
	protected int mPriority;
	protected int mSleepTime;
	protected Context mCurrentContext;
	protected int mCount;
	
	/**
	 * Set true by execute() and false only by checkFinish(), so it tells whether a run sits
	 * between those two calls.
	 */
	private boolean mIsRunning;
	
	protected LinkedList<RecordData> mRecordList = new LinkedList<RecordData>();
	protected LinkedList<MonitorData> mMonitorList = new LinkedList<MonitorData>();
	
	/**
	 * Monitor data的每一条数据
	 */
	public static class RecordData {
		String where;
		String[] whereParams;
		int operation;
		ContentValues values;
	}
	
	public static class MonitorData {
		String dbPath;
		String tableName;
		int operation;
		int rowId;
	}
	
	public static class LogData {
		String mUri;
		String mMime;
		String mResid;
		
		public void reset() {
			mUri = null;
			mMime = null;
			mResid = null;
		}
	 }
	
	public GenericProcessor()	{
		setSleepStrategy();
	}
	
	public void execute() {
		mIsRunning = true;
		
		// Clears only the pause and cancel bits, so a recrawl bit set before execute() survives
		// into the scan.
		resetFlag(MONITOR_CANCEL | MONITOR_PAUSE);
		checkChgItem();
	}
	
	public void checkFinish(boolean isTimeStampChange) {
		//内容有变，回调广播通知APP刷新
		if(isTimeStampChange == false) {
			notifyAppChange();
			MonitorUtil.send2NotifySearch(mCurrentContext);
		} else {
			//内容没变化，重置，等待下一次启动
			reset();
		}
		mIsRunning = false;
	}
	
	/**
	 * 根据主表的ID写入监控数据信息到LogData的数据表中
	 */
	public void writeData2ChgLog() {
		if(mMonitorList.size() == 0) {
			return;
		}
	
		LogData ld = new LogData();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// One LogData is reused for every row and cleared after each insert is built, so a field
		// the subclass leaves unset is null rather than the previous row's value.
		for(int i=0; i<mMonitorList.size(); ++i) {
			MonitorData md = mMonitorList.get(i);
			getLogDataInfo(md, ld);
			
			ops.add(ContentProviderOperation.newInsert(MonitorProvider.MONITOR_CHGLOG_URI)
									 .withValue(URI, ld.mUri)
				 					 .withValue(MIME, ld.mMime)
				 					 .withValue(RESID, ld.mResid)
				 					 .withValue(ACTION, md.operation)
				 					 .withValue(INTERNAL, 1)
				 					 .withValue(PRI, mPriority)
				 					 .build());
			
			ld.reset();
		}

		// All inserts go in one applyBatch call on that authority; a RemoteException is swallowed
		// and an OperationApplicationException is only logged.
		try {
			mCurrentContext.getContentResolver().applyBatch("filemanager_monitorData", ops);
		} catch (RemoteException e) {
			/* donothing */
		} catch (OperationApplicationException e) {
		    Log.e("FMgr_Monitor", e.getLocalizedMessage());
		}
		
		// The queue is emptied after the batch whether or not it succeeded, so those rows are not
		// resent by a later call.
		mMonitorList.clear();
	}
	
	/**
	 * 监控事务线程优先级策略，休息时间
	 */
	protected void setSleepStrategy(){
			 // Priorities below PRIORITY_LOW and unknown values all fall back to the longest sleep.
			 mSleepTime = SLEEP_TIME3;
		 // Runs from the constructor while mPriority is still 0, so mSleepTime starts at
		 // SLEEP_TIME3 (200 ms); setPriority() does not call this again.
		 switch(mPriority) {	 
		 case PRIORITY_LOW:
			 mSleepTime = SLEEP_TIME3;
			 break;
		 case PRIORITY_MIDDLE:
			 mSleepTime = SLEEP_TIME2;
			 break;
		 case PRIORITY_HIGH:
			 mSleepTime = SLEEP_TIME1;
			 break;
		default:
			mSleepTime = SLEEP_TIME3;
			break;
		 }	
	}
	/**
	 * mCount包含了插入，修改和删除操作
	 */
	protected void checkAndSleep(){
		++mCount;
		// Notifies at the 10th item and then at every multiple of 50, for example at counts 10, 50
		// and 100; items after the last such count wait for checkFinish().
		if(mCount%CHECK_NUMBER == 0 || 10 == mCount){
			notifyAppChange();
		}
		
		try {
			// Pauses the scanning thread for mSleepTime milliseconds after each item; an interrupt
			// just ends the pause early.
			Thread.sleep(mSleepTime);
		} catch (InterruptedException e) {}
	}
	
	protected void broadcastDataChg() {}
	
	protected void handlerBroadcastData(Cursor appCur, Cursor monitorCur, int op) {}
	
	protected abstract void init();
	abstract protected void checkChgItem();
	abstract public void reset();
	abstract protected void notifyAppChange();
	
	/**
	 * 根据Monitor每条不同主键的数据收集需要插入表logdata的数据
	 * @param md
	 * @param ld
	 */
	abstract protected void getLogDataInfo(MonitorData md, LogData ld);
	
	public boolean checkFlag(int chk) {
		// True when any bit of chk is set, so passing several flags ORed together tests whether at
		// least one of them is on.
		return (mMonitorFlag & chk) == 0 ? false : true;
	}
	public void setFlag(int set) {
		mMonitorFlag |= set;
	}
	public void resetFlag(int set) {
		mMonitorFlag &= ~set;
	}
	public String getMime(){
		return mMime;
	}
	public Uri getUri() {
		return mUri;
	}
	public int getPriority() {
		return mPriority;
	}
	public long getTimeStamp() {
		return mTimeStamp;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	public void setTimeStamp(long time) {
		mTimeStamp = time;
	}
	
	public void setMime(String mime) {
		mMime = mime;
	}
	
	public void setUri(Uri uri) {
		mUri = uri;
	}
	
	public void setPriority(int priority) {
		mPriority = priority;
	}
	
	public void setContext(Context ctx) {
		mCurrentContext = ctx;
	}
}
