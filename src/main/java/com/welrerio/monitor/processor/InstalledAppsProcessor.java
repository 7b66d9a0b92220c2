/*
 * Records launcher-visible apps as change-log entries. A full scan in checkChgItem() queues one
 * INSERT_OP MonitorData per launcher activity, keeping the package in dbPath and the activity
 * class in tableName. Each notify flushes that queue through writeData2ChgLog(), and
 * getLogDataInfo() rebuilds the "package/activity" resource id. The static notifyAppsChg() handles
 * single package broadcasts instead, writing one row per affected app straight to the provider and
 * then signalling the search receiver.
 */
package com.welrerio.monitor.processor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welrerio.monitor.MonitorProvider;
import com.welrerio.monitor.MonitorUtil;

import java.util.List;

/**
 * 监控已安装应用
 */
public class InstalledAppsProcessor extends GenericProcessor {
	public static final Uri APP_CONTENT_URI = Uri.parse("content://Application");
	
	@Override
	protected void init() {
		mMonitorList.clear();
		mRecordList.clear();
		mCount = 0;
	}

	@Override
	protected void notifyAppChange() {
		// Notifying here means flushing the queued rows, so flushes happen at the counts chosen in
		// checkAndSleep().
		writeData2ChgLog();
	}

	@Override
	public void reset() {
		init();
	}
	@Override
	protected void checkChgItem() {
		PackageManager pm = mCurrentContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities answering MAIN with the LAUNCHER category are returned, so apps without
		// a launcher entry are never recorded.
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		
        for (ResolveInfo ri : apps) {
        	MonitorData data = new MonitorData();
        	data.dbPath = ri.activityInfo.packageName;
        	data.tableName = ri.activityInfo.name;
        	data.operation = INSERT_OP;
        	
        	mMonitorList.add(data);
	 	        	
        	checkAndSleep();
        }
	}

	@Override
	protected void getLogDataInfo(MonitorData md, LogData ld) {
		ld.mMime = mMime;
		// Requires setUri() before the run, because mUri is dereferenced for every row.
		ld.mUri = mUri.toString();
		
		ld.mResid = md.dbPath + "/" + md.tableName;
	}
	
	public static void notifyAppsChg(final Context context, final Intent intent, String act) {
		String[] strs = null;
		if(Intent.ACTION_PACKAGE_REMOVED.equals(act)) {  
			// Package broadcasts carry data like "package:a.b", so splitting on ":" leaves the
			// package name in strs[1]; without a colon appName stays null and the delete row is
			// still written with a null resource id.
			strs = intent.getData().toString().split(":");
			String appName = null;
		    if (strs.length > 1 ) {
		    	appName = strs[1]; 
		    }
		    write2DataChgLog(appName, DELETE_OP, context); 
			
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(act)){
	        // 在sd card中不可用 应用程序 
			String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			// Apps on unavailable external storage are logged as deletes by bare package name, not
			// by package/activity.
			for(int i=0; i< pkgList.length; ++i) {
				write2DataChgLog(pkgList[i], DELETE_OP, context);
			}		
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(act)) {
			// 可用 应用程序 
			String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			for(int i=0; i< pkgList.length; ++i) {
				// Only packages that still have a launcher activity are re-inserted, using the
				// "package/activity" id.
				String appId = findApplication(context, pkgList[i]);
				if(appId != null)
					write2DataChgLog(appId, INSERT_OP, context);
			}
        } else if(Intent.ACTION_PACKAGE_CHANGED.equals(act)) {
        	strs = intent.getData().toString().split(":");
	    	if(strs.length <= 1)
	    		return;
	    	
        	String appId = findApplication(context, strs[1]);

    		// A changed package that still has a launcher activity becomes an update; one that has
    		// lost it becomes a delete keyed by package name.
    		if(appId != null)
    			write2DataChgLog(appId, UPDATE_OP, context);
    		else
    			write2DataChgLog(strs[1], DELETE_OP, context);
         } else {
			// Any other action, such as a package being added, inserts only if a launcher activity
			// exists; the early returns here and above skip the broadcast below.
			strs = intent.getData().toString().split(":");
		    if (strs.length <= 1 ) {
		    	return;
		    }
		
	    	String appId = findApplication(context, strs[1]);
	    	
	        if (appId == null) {
	        	return  ;
	        }

			write2DataChgLog(appId, INSERT_OP, context);
		}
		
		// Sent as an explicit intent to the search app's receiver whenever the branch above
		// finishes without returning early.
		Intent in = new Intent("art.intent.action.search.DATA_CHANGE");
		in.setClassName("com.welrerio.search", "com.welrerio.search.core.SearchReceiver");
		context.sendBroadcast(in);
	}
	
	private static String findApplication(Context context, String packageName) {
		String appId = null;
		
		PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : apps) {
        	// Takes the first matching launcher activity, so a package with several keeps only the
        	// first one listed.
        	if(ri.activityInfo.packageName.equals(packageName)) {
        		appId = MonitorUtil.joinString("/", ri.activityInfo.packageName, ri.activityInfo.name);
        		break;
        	}
        }
        
        return appId;
	}
	
	private static void write2DataChgLog(String resourceid, int op, Context context) {
		ContentValues values = new ContentValues();
		values.put("urivalue", APP_CONTENT_URI.toString());
		values.put("mime", "app/application/android");
		values.put("resourceid", resourceid);
		values.put("action", op);
		values.put("internal", 1);
		// Priority 9 is above PRIORITY_HIGH, so these direct writes rank above any processor's rows.
		values.put("priority", 9);
		context.getContentResolver().insert(MonitorProvider.MONITOR_CHGLOG_URI, values);
	}
}
