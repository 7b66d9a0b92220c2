/*
 * Reacts to two broadcast actions, matched without regard to case: a recrawl request and an
 * SD-index toggle. Both are carried out through the MonitorManager singleton. A recrawl whose mime
 * extra starts with "message" restarts both message sources, while any other recrawl restarts only
 * the URI named in the intent. The SD-index handler records the new setting before acting on the
 * image, audio, video and SD-card sources.
 */
package com.welrerio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welrerio.monitor.processor.FileProcessor;
import com.welrerio.monitor.processor.InstalledAppsProcessor;
import com.welrerio.monitor.processor.MediaProcessor;
import com.welrerio.monitor.processor.MessageProcessor;

public class MonitorReceiver extends BroadcastReceiver {
    
    public static final String EXTRA_ENABLE_SD_INDEX = "extra_enable_sd_index";

    public static final String ACTION_ENABLE_SD_INDEX = "com.welrerio.filemanager.action.enable_sd_index";
    
    public static final String URI = "uri";

    public static final String MIME = "mime";

    public static final String FLAG = "flag";
    
    public static final String EXTRA_SD_INDEX_RECRAWL = "extra_sd_index_recrawl";

    public static final String RAM = "ram";
    
    public static final String RECRAWL_INTENT = "com.welrerio.search.filemanager.action.recrawl";
    
    public static final String ACTION_PRIORITY_CHG = "com.welrerio.filemanager.priority_chg";

    public static final String SETTING_SD_INDEX = "isSDIndex";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getAction is dereferenced directly, so an intent without an action throws here.
        if (action.equalsIgnoreCase(RECRAWL_INTENT)) {
            handlerRecrawlIntent(context, intent);
        } else if (action.equalsIgnoreCase(ACTION_ENABLE_SD_INDEX)) {
            handleSDIndex(context, intent);
        }
    }

    private void handlerRecrawlIntent(Context context, Intent intent) {
        String mime = intent.getStringExtra(MIME);
        String uri = intent.getStringExtra(URI);
        MonitorManager manager = MonitorManager.getInstance(context);
        // Any mime starting with "message" triggers both the MMS and SMS recrawls, whatever the
        // uri extra holds. The flag extra defaults to false and is handed to MessageProcessor
        // before either recrawl starts.
        if ((!TextUtils.isEmpty(mime)) && (mime.startsWith("message"))) {
            boolean flag = intent.getBooleanExtra(FLAG, false);
            MessageProcessor.setRecrawlFlag(flag);
            manager.recrawlApplicationData(MessageProcessor.MMS_CONTENT_URI.toString());
            manager.recrawlApplicationData(MessageProcessor.SMS_CONTENT_URI.toString());
            
            MessageProcessor.deleteDataInChgLog(context, MessageProcessor.MMS_CONTENT_URI.toString());
            MessageProcessor.deleteDataInChgLog(context, MessageProcessor.SMS_CONTENT_URI.toString());
        } else {
            // A missing uri extra reaches the manager as null.
            manager.recrawlApplicationData(uri);
        }
    }
    
    private void handlerAppIntent(Context context, Intent intent, String action) {
        // In plugin mode, app change notifications are not forwarded to InstalledAppsProcessor.
        if(!MonitorManager.isPluginMode()) {
            InstalledAppsProcessor.notifyAppsChg(context, intent, action);
        }
    }
    
    private void handlePriorityChg(Context context, Intent intent) {
        MonitorManager manager = MonitorManager.getInstance(context);
        manager.changeProcessorPriority(intent);
    }
    
    private void handleSDIndex(Context context, Intent intent) {
        boolean sdIndexEnabled = intent.getBooleanExtra(EXTRA_ENABLE_SD_INDEX , false);
        // The recrawl extra defaults to true, so an enable intent without it takes the recrawl
        // branch, not the change-message branch.
        boolean recrawl = intent.getBooleanExtra(EXTRA_SD_INDEX_RECRAWL, true);
        MonitorManager manager = MonitorManager.getInstance(context);
        // The setting is stored before any branch runs, so the manager already holds the new state
        // when the per-URI calls below reach it.
        manager.setSdcardEnable(sdIndexEnabled);
        if (!sdIndexEnabled) {
            manager.removeMonitorData(MediaProcessor.IMAGE_CONTENT_URI);
            manager.removeMonitorData(MediaProcessor.AUDIO_CONTENT_URI);
            manager.removeMonitorData(MediaProcessor.VIDEO_CONTENT_URI);
            manager.removeMonitorData(FileProcessor.SDCARD_CONTENT_URI);
        } else if (recrawl) {
            manager.recrawlApplicationData(MediaProcessor.IMAGE_CONTENT_URI.toString());
            manager.recrawlApplicationData(MediaProcessor.AUDIO_CONTENT_URI.toString());
            manager.recrawlApplicationData(MediaProcessor.VIDEO_CONTENT_URI.toString());
            manager.recrawlApplicationData(FileProcessor.SDCARD_CONTENT_URI.toString());
        } else {
            // With the index enabled and recrawl explicitly false, the four sources get a change
            // message with false instead of a full recrawl.
            manager.sendAppDbChgMsg(MediaProcessor.IMAGE_CONTENT_URI.toString(), false);
            manager.sendAppDbChgMsg(MediaProcessor.AUDIO_CONTENT_URI.toString(), false);
            manager.sendAppDbChgMsg(MediaProcessor.VIDEO_CONTENT_URI.toString(), false);
            manager.sendAppDbChgMsg(FileProcessor.SDCARD_CONTENT_URI.toString(), false);
        }
    }
}
