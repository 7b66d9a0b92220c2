/*
 * Tracks a set of content URIs, queues a processor for each one whose data changes, and keeps
 * those queued processors ordered by priority for a worker to take. At construction it loads the
 * monitored URIs with their mime, processor class and priority, from searchables in plugin mode or
 * from an XML raw resource otherwise, and overlays priorities saved in the provider. It then
 * schedules startup work and registers content observers. Observer callbacks and public requests
 * post delayed messages to ChangeHandler, whose notifyDataChg builds a processor and inserts or
 * merges it into the shared queue under mLock, waking any thread blocked in
 * getProcessorForExecutor. processorFinished and removeMonitorData take entries off the queue, and
 * a status store keyed by URI (pending timestamp) and by "boot_" plus URI (finish marker) lets
 * startup tell an interrupted crawl from a pending change.
 */
package com.welrerio.monitor;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.welrerio.monitor.processor.EmailProcessor;
import com.welrerio.monitor.processor.GenericProcessor;
import com.welrerio.monitor.processor.InstalledAppsProcessor;
import com.welrerio.monitor.processor.MessageProcessor;
import com.welrerio.monitor.processor.SearchablesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MonitorManager {
    /**
     * Message kinds posted to ChangeHandler; both lead to notifyDataChg. The kind only decides
     * which pending duplicate is replaced, while the recrawl choice itself travels in the message
     * bundle.
     */
    private static final int DATA_CHG_MSG = 0;

    private static final int DATA_RECRAWL_MSG = 1;

    public static final String STATUS = "status";

    public static final String URI = "uri";

    public static final String RAM = "ram";

    public static final String MIME = "mime";

    public static final String FINISH_STATUS = "Finish";

    /**
     * Property key read by checkSDIndex for the default of the SD card indexing switch.
     */
    public static final String IS_SD_INDEX = "apps.search.sd_index";

    /**
     * Prefix for the status key whose value becomes FINISH_STATUS once a processor for that URI
     * completes without a pause; check2SendMsg reads it at startup.
     */
    public static final String BOOTPRE = "boot_";

    /**
     * Observed URIs starting with this prefix are ignored by DataObserver while mIsSdcardEnable is
     * false.
     */
    public static final String SDCARD_URI_PRE = "content://media/external/";

    public static final String TAG = "FMgr_Monitor";

    public static final boolean DEBUG = false;

    /**
     * Chooses the source of monitored URIs: searchables when true, the raw XML resource when
     * false. It also decides how notifyDataChg builds processors.
     */
    public static boolean mIsPlugin = true;

    private static MonitorManager sManager;

    private boolean mIsSdcardEnable = true;

    /**
     * Pending and running processors, highest priority first. The head is the one handed out by
     * getProcessorForExecutor and stays in the list until it is finished or removed. All access
     * synchronizes on mLock.
     */
    private static volatile LinkedList<GenericProcessor> mChangedDataProcessorList = new LinkedList<GenericProcessor>();

    private Context mContext;

    private ContentResolver mContentResolver;

    private ProcessorFactory mFactory;

    /**
     * Created while the constructor runs, so it uses the looper of the thread that first calls
     * getInstance.
     */
    private ChangeHandler mHandler = new ChangeHandler();

    /**
     * Filled only in plugin mode; maps a URI string to its searchable description.
     */
    private HashMap<String, SearchablesManager.SearchableData> mSearchableMap;

    class ChangeHandler extends Handler {
        public ChangeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both kinds take the same path; notifyDataChg reads the recrawl choice from the
            // bundle.
            if (msg.what == DATA_CHG_MSG || DATA_RECRAWL_MSG == msg.what) {
                notifyDataChg(msg);
            }
        }
    }

    /**
     * Monitored URI strings, filled once by initMonitorInfo; recrawl requests for URIs not in it
     * are ignored.
     */
    private LinkedList<String> mMonitorUri = new LinkedList<String>();

    /**
     * Per-URI maps passed to ProcessorFactory. Priorities come from the config source and are
     * overridden from the priority table when its row is marked updated.
     */
    private ConcurrentHashMap<String, Integer> mPriorityMap = new ConcurrentHashMap<String, Integer>();

    private ConcurrentHashMap<String, String> mMimeMap = new ConcurrentHashMap<String, String>();

    private ConcurrentHashMap<String, String> mClassNameMap = new ConcurrentHashMap<String, String>();

    /**
     * Used as a plain monitor object: queue access synchronizes on it and the worker waits on it.
     */
    private ReentrantLock mLock;

    private MonitorManager(Context ctx) {
        mContext = ctx;
        mContentResolver = mContext.getContentResolver();
        mLock = new ReentrantLock();
        // Loads the configuration, builds the factory and registers observers; startup messages
        // posted inside reach notifyDataChg only after their 1000 ms delay.
        init();

        ProcessorExecutor.getInstance(mContext, this).createCheckChgThread();
        MonitorUtil.send2NotifySearch(mContext);
    }

    /**
     * Lazily creates the single instance with the application context; later calls ignore ctx.
     */
    public static MonitorManager getInstance(Context ctx) {
        if (null == sManager) {
            Context context = ctx.getApplicationContext();
            sManager = new MonitorManager(context);
        }
        return sManager;
    }

    /**
     * A uri of "ram", in any case, recrawls every monitored URI; any other value must match a
     * monitored URI exactly, or nothing happens. Each recrawl clears the URI's change log and
     * posts a recrawl message.
     */
    public void recrawlApplicationData(String uri) {
        int size = mMonitorUri.size();
        if (uri.equalsIgnoreCase(RAM)) {
            for (int i = 0; i < size; i++) {
                final String uriStr = mMonitorUri.get(i);
                sendOneReCrawlMsg(uriStr);
            }
        } else if (mMonitorUri.contains(uri)) {
            sendOneReCrawlMsg(uri);
        }
    }

    /**
     * The new priority is written to every priority row of the given category, but in memory only
     * recvUri changes, and its queued processor is re-sorted through chgAppPriority.
     */
    public void changeProcessorPriority(Intent intent) {
        intent.getStringExtra(MIME);
        String recvUri = intent.getStringExtra(URI);
        // Priority defaults to 0 when the extra is missing.
        int value = intent.getIntExtra("priority", 0);
        String column = intent.getStringExtra("category");

        String[] priorArgs = {
            column
        };
        ContentValues values = new ContentValues();
        values.put("priority", Integer.valueOf(value));
        mContext.getContentResolver().update(MonitorProvider.MONITOR_PRIORITY_URI, values,
                "category = ?", priorArgs);

        chgAppPriority(recvUri, value);
    }

    public static boolean isPluginMode() {
        return mIsPlugin;
    }

    public void setSdcardEnable(boolean isAble) {
        mIsSdcardEnable = isAble;
    }

    /**
     * Blocks until the queue has an entry and returns its head without removing it; the caller
     * later reports it through processorFinished. Returns null if interrupted while waiting.
     */
    public GenericProcessor getProcessorForExecutor() {
        GenericProcessor processor = null;
        try {
            synchronized (mLock) {
                while (mChangedDataProcessorList.size() == 0) {
                    mLock.wait();
                }
                processor = mChangedDataProcessorList.getFirst();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
        }

        return processor;
    }

    /**
     * Updates the in-memory priority, then pulls the queued processor for uri (matched ignoring
     * case) out of the list. It posts a fresh message carrying that processor's recrawl flag, so
     * notifyDataChg reinserts it at the position the new priority gives.
     */
    private void chgAppPriority(String uri, int priority) {
        setPriorityValue(uri, priority);

        synchronized (mLock) {
            for (GenericProcessor cd : mChangedDataProcessorList) {
                if (cd.getUri().toString().equalsIgnoreCase(uri)) {
                    cd.setFlag(GenericProcessor.MONITOR_PAUSE);
                    // Removing inside the for-each works only because the loop breaks right after.
                    mChangedDataProcessorList.remove(cd);
                    sendAppDbChgMsg(uri, cd.checkFlag(GenericProcessor.MONITOR_RECRAWL));
                    break;
                }
            }
        }
    }

    /**
     * Clears the change log before a full recrawl.
     */
    private void sendOneReCrawlMsg(String uri) {
        MonitorUtil.deleteDataInChgLog(mContext, uri);
        sendAppDbChgMsg(uri, true);
    }

    /**
     * Posts a change or recrawl message for uri after 1000 ms; an empty uri is ignored. A pending
     * message of the same kind for this uri object is removed first, so repeated changes within
     * the delay collapse into one. Handler matches that object by reference.
     */
    public void sendAppDbChgMsg(String uri, boolean recrawl) {
        if (!TextUtils.isEmpty(uri)) {
            Message msg;
            if (recrawl) {
                if (mHandler.hasMessages(DATA_RECRAWL_MSG, uri)) {
                    mHandler.removeMessages(DATA_RECRAWL_MSG, uri);
                }
                msg = mHandler.obtainMessage(DATA_RECRAWL_MSG, uri);
            } else {
                if (mHandler.hasMessages(DATA_CHG_MSG, uri)) {
                    mHandler.removeMessages(DATA_CHG_MSG, uri);
                }
                msg = mHandler.obtainMessage(DATA_CHG_MSG, uri);
            }

            Bundle data = new Bundle();
            data.putString(URI, uri);
            data.putBoolean("recrawl", recrawl);
            msg.setData(data);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Runs on mHandler's thread. In default mode the processor comes from the factory's class
     * mapping; in plugin mode it is built from the searchable's monitor and index columns. In
     * plugin mode an unknown URI yields no processor and the message is dropped.
     */
    private void notifyDataChg(Message msg) {
        synchronized (mLock) {
            GenericProcessor incoming_cd = null;
            Bundle b = msg.getData();
            String uri = b.getString(URI);

            if (!mIsPlugin) {
                incoming_cd = mFactory.createProcessor(uri);
            } else {
                if (mSearchableMap.containsKey(uri)) {
                    SearchablesManager.SearchableData sd = mSearchableMap.get(uri);
                    incoming_cd = mFactory.createCustomedProcessor(uri, sd.getMonitorCols(),
                            sd.getIndexCols());
                }
            }

            if (incoming_cd != null) {
                // The arrival time is the processor's version stamp, compared later against the
                // status store.
                incoming_cd.setTimeStamp(System.currentTimeMillis());
                if (b.getBoolean("recrawl")) {
                    // Clearing the finish marker makes an interrupted recrawl run again as a
                    // recrawl at the next startup (see check2SendMsg).
                    MonitorUtil.deleteChkStatus(mContext, STATUS, BOOTPRE + incoming_cd.getUri());
                    incoming_cd.setFlag(GenericProcessor.MONITOR_RECRAWL);
                }
                handleIncomingProcessor(incoming_cd, mContext);
                try {
                    // Wakes threads blocked in getProcessorForExecutor.
                    mLock.notifyAll();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * If the head has the same URI and is running, the head absorbs the change. Otherwise the list
     * is scanned from the front: a same-URI entry absorbs it, or the first entry with strictly
     * lower priority marks the insert point, and the scan stops there. Example: priorities [5,3,3]
     * with incoming 4 give position 1 and [5,4,3,3]; incoming 3 finds no lower entry and is
     * appended.
     */
    private void handleIncomingProcessor(GenericProcessor incoming, Context ctx) {
        GenericProcessor current = null;
        int size = mChangedDataProcessorList.size();
        if (size > 0) {
            current = mChangedDataProcessorList.getFirst();
        }

        if (current != null && current.getUri().equals(incoming.getUri())
                && current.isRunning()) {
            updateCheckingProcessor(current, incoming);
        } else {
            int position = size;
            for (int i = 0; i < mChangedDataProcessorList.size(); i++) {
                GenericProcessor data = mChangedDataProcessorList.get(i);
                if (data.getUri().equals(incoming.getUri())) {
                    updateWaitedProcessor(data, incoming, ctx);
                    return;
                } else if (data.getPriority() < incoming.getPriority()) {
                    position = i;
                    break;
                }
            }

            if (position >= size) {
                position = size;
            }

            insertIncomingProcessor(current, incoming, position);
        }
    }

    /**
     * A running processor for the same URI takes the newer stamp, the pause flag, and the recrawl
     * flag if the incoming one had it. The pause flag keeps it queued when it finishes (see
     * processorFinished).
     */
    private void updateCheckingProcessor(GenericProcessor current, GenericProcessor incoming) {
        current.setTimeStamp(incoming.getTimeStamp());
        current.setFlag(GenericProcessor.MONITOR_PAUSE);
        if (incoming.checkFlag(GenericProcessor.MONITOR_RECRAWL)) {
            current.setFlag(GenericProcessor.MONITOR_RECRAWL);
        }
    }

    /**
     * A queued, not yet running entry takes the new stamp, which is also stored as the URI's
     * pending status, and is then reset.
     */
    private void updateWaitedProcessor(GenericProcessor wait, GenericProcessor incoming, Context ctx) {
        wait.setTimeStamp(incoming.getTimeStamp());
        MonitorUtil.writeChkStatus(ctx, STATUS, wait.getUri().toString(),
                String.valueOf(wait.getTimeStamp()));
        if (incoming.checkFlag(GenericProcessor.MONITOR_RECRAWL)) {
            wait.setFlag(GenericProcessor.MONITOR_RECRAWL);
        }
        wait.reset();
    }

    /**
     * Records the incoming stamp as the URI's pending status, then inserts at position. When the
     * head is older, it is flagged MONITOR_PAUSE, which keeps it in the queue when it finishes.
     */
    private void insertIncomingProcessor(GenericProcessor current, GenericProcessor incoming,
            int position) {
        MonitorUtil.writeChkStatus(mContext, STATUS, incoming.getUri().toString(),
                String.valueOf(incoming.getTimeStamp()));

        if (current != null && current.getTimeStamp() < incoming.getTimeStamp()) {
            current.setFlag(GenericProcessor.MONITOR_PAUSE);

            mChangedDataProcessorList.add(position, incoming);
        } else {
            mChangedDataProcessorList.add(position, incoming);
        }
    }

    /**
     * Drops the queued processor for uri. If that entry is the head, it is also flagged
     * MONITOR_CANCEL, which makes processorFinished skip checkFinish for it. The pending status
     * and change log are cleared even when no entry matched.
     */
    public void removeMonitorData(Uri uri) {
        synchronized (mLock) {
            int size = mChangedDataProcessorList.size();
            for (int i = 0; i < size; i++) {
                GenericProcessor data = mChangedDataProcessorList.get(i);
                if (data.getUri().equals(uri) && i == 0) {
                    data.setFlag(GenericProcessor.MONITOR_CANCEL);
                    mChangedDataProcessorList.remove(data);
                    break;
                } else if (data.getUri().equals(uri)) {
                    mChangedDataProcessorList.remove(data);
                    break;
                }
            }
            MonitorUtil.deleteChkStatus(mContext, STATUS, uri.toString());
            MonitorUtil.deleteDataInChgLog(mContext, uri.toString());
        }
    }

    /**
     * The stored timestamp is compared and overwritten with the processor's own. The entry is
     * removed and marked finished only when no change arrived during the run. If MONITOR_PAUSE is
     * set, it stays queued to run again.
     */
    public void processorFinished(GenericProcessor data) {
        synchronized (mLock) {
            // True when the stored pending stamp differs from the processor's. The stored value is
            // overwritten then, so a second call with the same stamp returns false.
            boolean flag = isTimeStampChange(data.getTimeStamp(), data.getUri().toString());
            if (!data.checkFlag(GenericProcessor.MONITOR_CANCEL)) {
                data.checkFinish(flag);
            }

            if (!data.checkFlag(GenericProcessor.MONITOR_PAUSE)) {
                if (mChangedDataProcessorList.contains(data)) {
                    mChangedDataProcessorList.remove(data);
                }
                // Removes the pending stamp and writes the finish marker that check2SendMsg reads
                // at the next startup.
                MonitorUtil.deleteChkStatus(mContext, STATUS, data.getUri().toString());
                MonitorUtil.writeChkStatus(mContext, STATUS, BOOTPRE + data.getUri().toString(),
                        FINISH_STATUS);
            }
        }
    }

    /**
     * Example: a stored "1000" with stamp 1500 writes "1500" and returns true; a missing entry
     * also counts as changed.
     */
    private boolean isTimeStampChange(long timeStamp, String uri) {
        String value = MonitorUtil.readChkStatus(mContext, STATUS, uri);
        boolean changed = false;
        if (!String.valueOf(timeStamp).equals(value)) {
            MonitorUtil.writeChkStatus(mContext, STATUS, uri, String.valueOf(timeStamp));
            changed = true;
        }
        return changed;
    }

    /**
     * initMonitorInfo must fill mMonitorUri and the maps before the startup messages and observers
     * use them.
     */
    private void init() {
        initMonitorInfo();
        for (int i = 0; i < mMonitorUri.size(); i++) {
            check2SendMsg(mMonitorUri.get(i));
        }
        registerObservers();
    }

    /**
     * The system setting isSDIndex holds the stored choice and reads as -1 when absent. In that
     * case the default from IS_SD_INDEX (1 if unset) is used and saved. Example: with the setting
     * absent and the default 1, the setting is written as 1 and SD card URIs are handled.
     */
    private void checkSDIndex() {
        int isIndexDef = MonitorUtil.getInt(IS_SD_INDEX, 1);
        int isIndexSet = Settings.System.getInt(mContext.getContentResolver(), "isSDIndex", -1);
        boolean isIndex;
        if (-1 == isIndexSet) {
            isIndex = (isIndexDef == 1);
            Settings.System.putInt(mContext.getContentResolver(), "isSDIndex", isIndexDef);
        } else {
            isIndex = (isIndexSet == 1);
        }
        mIsSdcardEnable = isIndex;
    }

    /**
     * With no finish marker, the last crawl did not complete, so the change log is cleared and a
     * recrawl is posted. With the marker present, a leftover pending stamp means a change was
     * queued but not finished, so the stamp is cleared and a plain change message is posted.
     * Otherwise nothing is sent.
     */
    private void check2SendMsg(String uri) {
        String time = MonitorUtil.readChkStatus(mContext, STATUS, uri);
        String status = MonitorUtil.readChkStatus(mContext, STATUS, BOOTPRE + uri);
        if (status == null || !status.equalsIgnoreCase(FINISH_STATUS)) {
            MonitorUtil.deleteDataInChgLog(mContext, uri);
            sendAppDbChgMsg(uri, true);
        } else {
            if (!TextUtils.isEmpty(time)) {
                MonitorUtil.deleteChkStatus(mContext, STATUS, uri);

                sendAppDbChgMsg(uri, false);
            }
        }
    }

    /**
     * Every URI except the installed-apps and email URIs is observed directly, with descendants.
     * Email is observed through EMAIL_CONTENT_URI_O instead, and SMS also through the thread URI;
     * DataObserver maps those back. The installed-apps URI gets no observer here.
     */
    private void registerObservers() {
        int size = mMonitorUri.size();
        for (int i = 0; i < size; i++) {
            String uriStr = mMonitorUri.get(i);
            Uri uri = Uri.parse(uriStr);

            if (!InstalledAppsProcessor.APP_CONTENT_URI.equals(uri)
                    && !EmailProcessor.EMAIL_CONTENT_URI.equals(uri)) {
                DataObserver observer = new DataObserver(uri);
                mContentResolver.registerContentObserver(observer.getObserverUri(), true, observer);
            }

            if (EmailProcessor.EMAIL_CONTENT_URI.equals(uri)) {
                uri = EmailProcessor.EMAIL_CONTENT_URI_O;
            } else if (MessageProcessor.SMS_CONTENT_URI.equals(uri)) {
                uri = MessageProcessor.MSG_THREAD_CONTENT_URI;
            } else {
                continue;
            }
            DataObserver observer = new DataObserver(uri);
            mContentResolver.registerContentObserver(observer.getObserverUri(), true, observer);
        }
    }

    /**
     * initPriority overlays the loaded priorities before the factory receives the maps.
     */
    private void initMonitorInfo() {
        if (mIsPlugin) {
            initCustomize();
        } else {
            initDefault();
        }
        initPriority();
        mFactory = ProcessorFactory.getInstance(mContext, mMimeMap, mClassNameMap, mPriorityMap);
    }

    /**
     * Each searchable is handled by the class name DatabaseProcessor; its place in mMonitorUri
     * follows the map's iteration order.
     */
    private void initCustomize() {
        SearchablesManager searchManager = new SearchablesManager(mContext);
        mSearchableMap = searchManager.getSearchableMap();
        if (mSearchableMap.size() != 0) {
            Set<Map.Entry<String, SearchablesManager.SearchableData>> values = mSearchableMap.entrySet();
            for (Map.Entry<String, SearchablesManager.SearchableData> entry : values) {
                SearchablesManager.SearchableData sdi = entry.getValue();
                String uri = sdi.getUri();
                mMonitorUri.add(uri);
                mMimeMap.put(uri, sdi.getMime());
                mClassNameMap.put(uri, "DatabaseProcessor");
                mPriorityMap.put(uri, sdi.getPriority());
            }
        }
    }

    /**
     * Reads the element children of the raw XML root, each carrying uri, class, priority and mime
     * attributes; an entry with any empty value is skipped. Parse and IO errors are logged and
     * keep whatever entries were read before the error.
     */
    private void initDefault() {
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        InputStream is = mContext.getResources().openRawResource(R.raw.data);
        if (is != null) {
            DocumentBuilder dombuilder = null;
            try {
                dombuilder = domfac.newDocumentBuilder();
                Document doc = dombuilder.parse(is);
                Element root = doc.getDocumentElement();
                NodeList apps = root.getChildNodes();
                if (apps == null) {
                    is.close();
                    return;
                }

                for (int i = 0; i < apps.getLength(); i++) {
                    Node app = apps.item(i);
                    if (app.getNodeType() == Node.ELEMENT_NODE) {
                        String uri = app.getAttributes().getNamedItem(URI).getNodeValue();
                        String className = app.getAttributes().getNamedItem("class")
                                .getNodeValue();
                        String priority = app.getAttributes().getNamedItem("priority")
                                .getNodeValue();
                        String mime = app.getAttributes().getNamedItem(MIME).getNodeValue();

                        if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(className)
                                && !TextUtils.isEmpty(priority) && !TextUtils.isEmpty(mime)) {
                            mMonitorUri.add(uri);
                            mMimeMap.put(uri, mime);
                            mClassNameMap.put(uri, className);
                            mPriorityMap.put(uri, Integer.valueOf(priority));
                        }
                    }
                }
                is.close();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows whose updated column is non-zero override the priority of URIs already configured.
     * Every URI in the table, configured or not, is collected so that updatePriorityDB updates its
     * row rather than inserting a new one.
     */
    private void initPriority() {
        LinkedList<String> tmpList = new LinkedList<String>();
        Cursor cur = mContext.getContentResolver().query(MonitorProvider.MONITOR_PRIORITY_URI,
                null, null, null, null);
        if (null != cur && cur.getCount() > 0) {
            int uriIndex = cur.getColumnIndexOrThrow("urivalue");
            int priorIndex = cur.getColumnIndexOrThrow("priority");
            int updateIndex = cur.getColumnIndexOrThrow("updated");

            while (cur.moveToNext()) {
                String uri = cur.getString(uriIndex);
                if (mPriorityMap.containsKey(uri) && cur.getInt(updateIndex) != 0) {
                    mPriorityMap.replace(uri, cur.getInt(priorIndex));
                }
                tmpList.add(uri);
            }
        }
        if (cur != null) {
            cur.close();
        }
        updatePriorityDB(tmpList);
    }

    /**
     * Writes each configured URI's mime, category and current priority to the priority table,
     * updating rows already present and inserting the rest. The category is the mime up to the
     * first slash: "image/jpeg" gives "image", and a mime without a slash is used whole. Inserts
     * run before updates in the same try, so a failing insert batch also skips the updates.
     */
    private void updatePriorityDB(LinkedList<String> priorityList) {
        if (mPriorityMap.size() != 0) {
            ArrayList<ContentProviderOperation> opsInsert = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> opsUpdate = new ArrayList<ContentProviderOperation>();
            Set<Map.Entry<String, Integer>> values = mPriorityMap.entrySet();
            for (Map.Entry<String, Integer> entry : values) {
                String category = null;
                String mime = mMimeMap.get(entry.getKey());
                category = mime;
                if (-1 != mime.indexOf("/")) {
                    category = mime.substring(0, mime.indexOf("/"));
                }
                if (priorityList.contains(entry.getKey())) {
                    opsUpdate
                            .add(ContentProviderOperation
                                    .newUpdate(MonitorProvider.MONITOR_PRIORITY_URI)
                                    .withSelection("urivalue=?",
                                            new String[] {
                                                entry.getKey()
                                            })
                                    .withValue("category", category)
                                    .withValue("urivalue", entry.getKey())
                                    .withValue("mime", mMimeMap.get(entry.getKey()))
                                    .withValue("priority", entry.getValue()).build());
                } else {
                    opsInsert
                            .add(ContentProviderOperation
                                    .newInsert(MonitorProvider.MONITOR_PRIORITY_URI)
                                    .withValue("category", category)
                                    .withValue("urivalue", entry.getKey())
                                    .withValue("mime", mMimeMap.get(entry.getKey()))
                                    .withValue("priority", entry.getValue()).build());
                }
            }
            try {
                mContext.getContentResolver().applyBatch("filemanager_monitorData", opsInsert);
                mContext.getContentResolver().applyBatch("filemanager_monitorData", opsUpdate);
                opsInsert.clear();
                opsUpdate.clear();
            } catch (Exception e) {
                Log.e(TAG, "batch write to priority table fail.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Observer for one URI; its Handler binds to the looper of the thread that registers it.
     */
    private class DataObserver extends ContentObserver {
        private Uri observerUri;

        public DataObserver(Uri uri) {
            super(new Handler());
            this.observerUri = uri;
        }

        public Uri getObserverUri() {
            return observerUri;
        }

        /**
         * The SMS thread URI reports both SMS and MMS, and the alternate email URI reports the
         * main email URI. Other URIs are reported unless they are external media URIs while SD
         * card indexing is off.
         */
        @Override
        public void onChange(boolean selfChange) {
            Uri uri = observerUri;
            if (observerUri.equals(MessageProcessor.MSG_THREAD_CONTENT_URI)) {
                sendAppDbChgMsg(MessageProcessor.SMS_CONTENT_URI.toString(), false);
                sendAppDbChgMsg(MessageProcessor.MMS_CONTENT_URI.toString(), false);
            } else if (observerUri.equals(EmailProcessor.EMAIL_CONTENT_URI_O)) {
                sendAppDbChgMsg(EmailProcessor.EMAIL_CONTENT_URI.toString(), false);
            } else if (mIsSdcardEnable || !uri.toString().startsWith(SDCARD_URI_PRE)) {
                sendAppDbChgMsg(uri.toString(), false);
            }
        }
    }

    /**
     * Only the in-memory map changes; the stored priority is written by changeProcessorPriority.
     */
    public void setPriorityValue(String key, int value) {
        mPriorityMap.put(key, value);
    }

    /**
     * Returns null for an unmonitored URI.
     */
    public String getMimebyUri(String uri) {
        String mime = null;
        if (mMimeMap.containsKey(uri)) {
            mime = mMimeMap.get(uri);
        }
        return mime;
    }
}
