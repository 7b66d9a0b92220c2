/*
 * Finds every activity that answers the searchable-data intent, reads each one's searchable
 * meta-data XML into SearchableData records keyed by uri, and syncs them into the monitor
 * provider's plugin and priority tables. The constructor fills the map first and then compares it
 * with the plugin rows already stored. Uris that are declared but not yet stored are inserted into
 * both tables in small batches. Stored uris that are no longer declared are deleted from the
 * plugin table only. mSearchablesMap is the shared state: parsing only adds to it, and the sync
 * steps only read it.
 */
package com.welrerio.monitor.processor;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welrerio.monitor.MonitorProvider;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchablesManager {
    private Context mContext;
    /**
     * Intent action an activity must declare to be found as a plugin; MD_LABEL_SEARCHABLE names
     * the meta-data entry that points to its XML resource.
     */
    public static String ACTION_SEARCHABLE_DATA = "com.welrerio.filemanager.intent.action.searchable";
    public static String MD_LABEL_SEARCHABLE = "welrerio.app.searchable";

    /**
     * Holds one record per distinct uri; the first record parsed for a uri wins, because
     * getSearchableDataInfo skips later duplicates.
     */
    private HashMap<String, SearchableData> mSearchablesMap = null;

    public SearchablesManager(Context context) {
        mContext = context;
        mSearchablesMap = new HashMap<String, SearchableData>();
        init();
    }

    /**
     * The order matters: updateData2Db decides what to insert and delete by comparing provider
     * rows with this map, so the map must be filled first.
     */
    private void init() {
        buildSearchableList();
        updateData2Db();
    }

    /**
     * Sorts stored uris into set (still declared, so not inserted again) and delSet (no longer
     * declared). A null or empty cursor leaves both sets empty, so every map entry is inserted and
     * nothing is deleted.
     */
    private void updateData2Db() {
        Set<String> set = new HashSet<String>();
        Set<String> delSet = new HashSet<String>();

        Cursor cur = mContext.getContentResolver().query(MonitorProvider.MONITOR_PLUGIN_URI, null, null, null, null);
        if (cur != null && cur.getCount() != 0) {
            String uri = "";
            while (cur.moveToNext()) {
                uri = cur.getString(cur.getColumnIndex("urivalue"));
                if (mSearchablesMap.containsKey(uri)) {
                    set.add(uri);
                } else {
                    delSet.add(uri);
                }
            }
        }

        if (cur != null) {
            cur.close();
        }

        // operate into db.
        updatePluginTable(set, delSet);
        // Only new uris reach the priority table; removed uris are not deleted from it.
        updatePriorityTable(set);
    }

    private void updatePluginTable(Set<String> set, Set<String> delSet) {
        int step = 0;
        SearchableData sdi = null;
        Set<Map.Entry<String, SearchableData>> values = mSearchablesMap.entrySet();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        int size = values.size();
        // A batch is applied when insCount is a multiple of 5 or when the last map entry is
        // reached. Because insCount starts at 1, the fourth insert brings it to 5 and triggers the
        // first batch.
        int insCount = 1;

        for (Map.Entry<String, SearchableData> entry : values) {
            sdi = entry.getValue();
            if (!set.contains(sdi.mUri)) {
                ops.add(ContentProviderOperation.newInsert(MonitorProvider.MONITOR_PLUGIN_URI).withValue("urivalue",
                        sdi.mUri).withValue("mime", sdi.mMime).withValue("indexCols", sdi.mIndexColumnStr).withValue("monitorCols",
                        sdi.mMonitorColumnStr).withValue("priority", sdi.mPriority).build());
                insCount++;
            }

            step++;
            if (insCount % 5 != 0 && step != size)
                continue;

            try {
                // If applyBatch throws, the clear is skipped, so the failed operations stay in ops
                // and are sent again with the next batch.
                mContext.getContentResolver().applyBatch("filemanager_monitorData", ops);
                ops.clear();
                Thread.sleep(10);
            } catch (Exception e) {
                Log.e("FMgr_Monitor", "batch write to plugin table fail.");
                e.printStackTrace();
            }
        }

        if (delSet.size() != 0) {
            step = 0;
            ArrayList<ContentProviderOperation> delOps = new ArrayList<ContentProviderOperation>();
            for (String uri : delSet) {
                String where = "urivalue = ? ";
                String[] params = new String[] {
                    uri
                };
                delOps.add(ContentProviderOperation.newDelete(MonitorProvider.MONITOR_PLUGIN_URI).withSelection(where, params)
                        .build());

                step++;
                // step counts every queued delete, so seven stale uris are sent as one batch of 5
                // and one batch of 2.
                if (step % 5 != 0 && step != delSet.size())
                    continue;

                try {
                    mContext.getContentResolver().applyBatch("filemanager_monitorData", delOps);
                    delOps.clear();
                } catch (Exception e) {
                    Log.e("FMgr_Monitor", "batch delete from plugin table fail.");
                    e.printStackTrace();
                }
            }
        }
    }

    private void updatePriorityTable(Set<String> set) {
        int step = 0;
        SearchableData sdi = null;
        Set<Map.Entry<String, SearchableData>> values = mSearchablesMap.entrySet();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        int size = values.size();
        int insCount = 1;
        for (Map.Entry<String, SearchableData> entry : values) {
            sdi = entry.getValue();
            if (!set.contains(sdi.mUri)) {
                String mime = sdi.mMime;
                // The category is the mime text before the first slash; for example,
                // "message/sms/sim/android" gives "message", and a mime with no slash is used
                // whole.
                String cate = mime;
                if (-1 != mime.indexOf("/")) {
                    cate = mime.substring(0, mime.indexOf("/"));
                }

                ops.add(ContentProviderOperation.newInsert(MonitorProvider.MONITOR_PRIORITY_URI).withValue("category", cate)
                        .withValue("urivalue", sdi.mUri).withValue("mime", mime).withValue("priority", sdi.mPriority).build());

                insCount++;
            }

            step++;
            if (insCount % 5 != 0 && step != size)
                continue;

            try {
                mContext.getContentResolver().applyBatch("filemanager_monitorData", ops);
                ops.clear();
                Thread.sleep(10);
            } catch (Exception e) {
                Log.e("FMgr_Monitor", "batch write to plugin table fail.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Build the cached list of searchable providers.
     * 
     * This function can also be called when an update has been detected(Packagestate changed) and we
     * need to update our cache of available plugin.
     */
    public void buildSearchableList() {
        final PackageManager pm = mContext.getPackageManager();

        final Intent intent = new Intent(ACTION_SEARCHABLE_DATA);
        // GET_META_DATA makes activityInfo carry its meta-data, which loadXmlMetaData needs to
        // find the XML resource.
        int flags = PackageManager.GET_META_DATA;

        final List<ResolveInfo> searchList = pm.queryIntentActivities(intent, flags);
        if (searchList != null) {
            final int count = searchList.size();
            for (int ii = 0; ii < count; ii++) {
                final ResolveInfo info = searchList.get(ii);
                final ActivityInfo ai = info.activityInfo;
                getSearchableDataInfo(mContext, ai);
            }
        }
    }

    /**
     * Look up, parse, and cache (in mSearchablesMap) the searchable metadata xml for a single
     * activity. An invalid attribute stops the parsing of the whole file.
     * 
     * @param ai the activity to find the searchable metadata for
     */
    private void getSearchableDataInfo(Context context, ActivityInfo ai) {
        XmlResourceParser xml = null;
        ComponentName cName = new ComponentName(ai.packageName, ai.name);
        // The plugin's package context is used so that the XML resource id is resolved in that
        // package.
        Context theirContext = createActivityContext(context, cName);
        xml = ai.loadXmlMetaData(theirContext.getPackageManager(), MD_LABEL_SEARCHABLE);
        // An activity with no searchable meta-data contributes nothing.
        if (xml == null) {
            return;
        }
        try {
            while (true) {
                int nodeType = xml.next();
                if (nodeType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (XmlPullParser.START_TAG != nodeType) {
                    continue;
                }

                // Each start tag becomes its own record, so one file can declare several uris; a
                // tag without a uri or mime attribute is dropped.
                SearchableData sdi = new SearchableData();
                int count = xml.getAttributeCount();

                String name, value;
                for (int ii = 0; ii < count; ii++) {
                    name = xml.getAttributeName(ii).trim();
                    value = xml.getAttributeValue(ii).trim();

                    // One invalid attribute ends parsing of the whole file. Records already added
                    // from earlier tags stay in the map, and the finally block still closes the
                    // parser.
                    if (!chkSearchableData(name, value)) {
                        Log.d("FMgr_Monitor", "plugin data config xml invalid: name, value");
                        return;
                    }

                    if (name.equalsIgnoreCase("mime")) {
                        sdi.mMime = value;
                    } else if (name.equalsIgnoreCase("uri")) {
                        sdi.mUri = value;
                    } else if (name.equalsIgnoreCase("monitor_cols")) {
                        sdi.mMonitorColumnStr = value;
                    } else if (name.equalsIgnoreCase("index_cols")) {
                        sdi.mIndexColumnStr = value;
                    } else if (name.equalsIgnoreCase("priority")) {
                        // The value has already passed the 0–4 range check in chkSearchableData.
                        sdi.mPriority = Integer.valueOf(value);
                    } else {
                        Log.d("FMgr_Monitor", "Parse searchable data xml file error. :" + name);
                    }
                }

                // A record needs both uri and mime; a uri that is already mapped keeps its first
                // record.
                if (sdi.mUri != null && sdi.mMime != null && !mSearchablesMap.containsKey(sdi.mUri)) {
                    mSearchablesMap.put(sdi.mUri, sdi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FMgr_Monitor", "Reading searchable metadata: ", e);

        } finally {
            xml.close();

        }
    }

    /**
     * Returns null when the package context cannot be created; the failure is only logged.
     */
    private static Context createActivityContext(Context context, ComponentName activity) {
        Context theirContext = null;
        try {
            theirContext = context.createPackageContext(activity.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("FMgr_Monitor", "Package not found " + activity.getPackageName());
        }
        return theirContext;
    }

    /**
     * An empty key or value is invalid. A priority must parse to 0–4, so "3" passes and "5" fails.
     * A non-numeric priority throws instead, and that exception ends the file's parsing in
     * getSearchableDataInfo's catch.
     */
    private boolean chkSearchableData(String key, String value) {
        boolean isValid = true;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            isValid = false;
        }
        if (key.equalsIgnoreCase("priority")) {
            if (Integer.valueOf(value) > 4 || Integer.valueOf(value) < 0) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller change this manager's
     * state.
     */
    public HashMap<String, SearchableData> getSearchableMap() {
        return mSearchablesMap;
    }

    /**
     * One parsed searchable entry; the fields are package-private and set directly by the XML
     * parser.
     */
    public static class SearchableData {
        String mMime;
        String mUri;
        int mPriority;

        String mIndexColumnStr;
        String mMonitorColumnStr;

        /**
         * The bundle keys match the XML attribute names, except that priority is stored as an int.
         */
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putInt("priority", mPriority);
            b.putString("uri", mUri);
            b.putString("mime", mMime);
            b.putString("index_cols", mIndexColumnStr);
            b.putString("monitor_cols", mMonitorColumnStr);
            return b;
        }

        public String getMime() {
            return mMime;
        }

        public String getUri() {
            return mUri;
        }

        public int getPriority() {
            return mPriority;
        }

        public String getIndexCols() {
            return mIndexColumnStr;
        }

        public String getMonitorCols() {
            return mMonitorColumnStr;
        }

        public SearchableData() {
        }
    }
}
