/*
 * Static helpers shared across the monitor. They cover path checks and building, recursive file
 * deletion, string joining, reading an integer system property through reflection, and string
 * values in a private SharedPreferences file. Other helpers use MonitorProvider's change-log URI:
 * one counts pending entries before broadcasting a data-change notice, and another deletes entries
 * for a given source URI. notifyQsc packs QscData records into a single broadcast extra and then
 * empties the list it was given.
 */
package com.welrerio.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public final class MonitorUtil {
    public static final String ACTION_CONTACTS_CHANGE = "art.search.SQLITE_CHANGE";

    private static final String ACTION_CONTACTS_WEIGHT = "art.search.contacts.weight";

    public static final String DATA_URI = "uri";

    public static final String DATA_MIME = "mime";

    public static final String DATA_PRIORITY = "priority";

    public static final String SEARCH_PKG_NAME = "com.welrerio.search";

    public static final String KEY_VALUE = "value";

    private MonitorUtil() {
    }

    /**
     * Walks up the parents of des until asc matches or the root is passed, so des equal to asc
     * also counts. For example, /sdcard/a/b.txt against /sdcard matches after two steps.
     * File.equals compares paths literally, so forms such as "x/../y" only match when they are
     * written the same way.
     */
    public static boolean isDescendant(File des, File asc) {
        while (des != null) {
            if (asc.equals(des)) {
                return true;
            } else {
                des = des.getParentFile();
            }
        }
        return false;
    }

    /**
     * Adds a separator after a part only if that part lacks a trailing "/" or "\\". The last part
     * is appended unchanged, and leading separators of later parts are kept. For example,
     * ("/sdcard", "dcim/", "x.jpg") gives "/sdcard/dcim/x.jpg". An empty argument list indexes
     * paths[-1] and throws ArrayIndexOutOfBoundsException.
     */
    public static String concatPath(String... paths) {
        StringBuilder concatenatedPath = new StringBuilder();
        for (int i = 0; i < paths.length - 1; i++) {
            concatenatedPath.append(paths[i]);
            if (!endsWithSeparator(paths[i])) {
                concatenatedPath.append(File.separator);
            }
        }
        concatenatedPath.append(paths[paths.length - 1]);
        return concatenatedPath.toString();
    }

    private static boolean endsWithSeparator(String path) {
        return path.endsWith("/") || path.endsWith("\\");
    }

    public static String getCanonicalPath(File file) {
        String s;
        try {
            // A null file yields null. If canonicalisation fails, the absolute path is used
            // instead.
            s = file == null ? null : file.getCanonicalPath();
        } catch (IOException e) {
            s = file.getAbsolutePath();
        }
        return s;
    }

    /**
     * Removes everything inside the directory but keeps the directory itself.
     */
    public static void deleteFilesInDir(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                MonitorUtil.delete(f);
            }
        }
    }

    /**
     * Children are deleted depth first, before their directory, because File.delete does not
     * remove a non-empty directory. Failed deletions are not reported.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    MonitorUtil.delete(f);
                }
            }
        }
        file.delete();
    }

    /**
     * Null or empty input returns null, and a single element is returned on its own. For example,
     * (",", "a", "b") gives "a,b".
     */
    public static String joinString(String conjunction, String... data) {
        StringBuilder stringBuilder = new StringBuilder();
        String s;
        if ((data == null) || (data.length == 0)) {
            s = null;
        } else {
            stringBuilder.append(data[0]);
            for (int i = 1; i < data.length; i++) {
                stringBuilder.append(conjunction);
                stringBuilder.append(data[i]);
            }
            s = stringBuilder.toString();
        }
        return s;
    }

    /**
     * Each record becomes mime$number$time$id$threadId, and records are joined by ';'. The
     * trailing ';' is removed, so QscData(5, 1000, "555", "m", 2) alone gives "m$555$1000$5$2".
     * The list is cleared after sending so the same records are not sent twice, and an empty list
     * sends nothing.
     */
    public static void notifyQsc(Context context, LinkedList<QscData> qscDataList) {
        if (!qscDataList.isEmpty()) {
            StringBuilder idStr = new StringBuilder();
            Intent intent = new Intent(MonitorUtil.ACTION_CONTACTS_WEIGHT);
            for (int j = 0; j < qscDataList.size(); j++) {
                QscData qd = qscDataList.get(j);
                idStr.append(qd.mMime).append("$")
                        .append(qd.mNumber).append("$")
                        .append(qd.mTime).append("$")
                        .append(qd.mId).append("$")
                        .append(qd.mThreadId).append(';');
            }
            idStr.deleteCharAt(idStr.length() - 1);
            intent.putExtra(KEY_VALUE, idStr.toString());
            context.sendBroadcast(intent);
            qscDataList.clear();
        }
    }

    /**
     * A NameNotFoundException from the lookup is the only thing that makes the result false.
     */
    public static boolean packageExists(Context context, String packageName) {
        boolean exists = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            exists = false;
        }
        return exists;
    }

    /**
     * The provider's change-log query returns at most one row, so count is 0 or 1. The broadcast
     * is sent only when some change-log entry is pending, and the cursor is closed before sending.
     */
    public static void send2NotifySearch(Context ctx) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = ctx.getContentResolver().query(MonitorProvider.MONITOR_CHGLOG_URI, null,
                    null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count != 0) {
            Intent intent = new Intent("com.welrerio.filemanager.DATA_CHANGE");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Calls android.os.SystemProperties.getInt by reflection. Any failure, including a missing
     * class or method, is swallowed and def is returned.
     */
    public static int getInt(String key, int def) {
        int result = def;
        try {
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Class[] paras = {String.class, int.class};
            Method get = sysProp.getMethod("getInt", paras);
            get.setAccessible(true);
            result = (Integer) get.invoke(null, key, def);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Deletes change-log rows whose urivalue equals uri. The provider notifies observers of the
     * change-log URI when at least one row goes.
     */
    public static void deleteDataInChgLog(Context ctx, String uri) {
        String where = "urivalue = ?";
        String[] whereParams = {
            uri
        };
        ctx.getContentResolver().delete(MonitorProvider.MONITOR_CHGLOG_URI,
                where, whereParams);
    }
    
    public static String readChkStatus(Context context, String fname, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fname, Context.MODE_PRIVATE);
        // A missing key reads as the empty string.
        return sharedPreferences.getString(key, "");
    }
    
    public static String writeChkStatus(Context context, String fname, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, and its result is ignored. The method returns the value it
        // was given, not the stored one.
        editor.commit();
        return value;
    }
    
    public static void deleteChkStatus(Context context, String fname, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Fields are package-private and are read directly by notifyQsc when it builds the broadcast
     * string.
     */
    public static class QscData {
        int mId;

        long mTime;

        String mNumber;

        String mMime;

        int mThreadId;

        public QscData(int id, long time, String number, String mime,
                int th_id) {
            mId = id;
            mTime = time;
            mNumber = number;
            mMime = mime;
            mThreadId = th_id;
        }
    }
}
