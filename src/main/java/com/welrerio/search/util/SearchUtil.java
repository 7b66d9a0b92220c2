/*
 * Gathers static helpers used across search. They read cursor columns, look up a contact name from
 * a phone number, work with strings and files, read system properties through reflection, compare
 * objects field by field, check storage and packages, and load index-size settings.
 * getIndexSizeSetting reads the stored preferences and writes them into the static
 * SEARCH_*_INDEX_SIZE fields. The values in those fields are only defaults until that method has
 * run. deleteItemIndexer removes entries from the index at the same fixed path used by the
 * provider.
 */
package com.welrerio.search.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.Toast;

import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.index.SearchIndexerManager;
import com.welrerio.search.core.IndexUtil;
import com.welrerio.search.core.SearchBuiltinMimes;
import com.welrerio.search.core.SearchGlobalSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SearchUtil {
    public static final boolean LOGD = false;

    public static final String PREFS_SETTING_NAME = "com.welrerio.search_preferences";

    public static final String KEY_ALL_INDEX_SETTING = "list_all_index_size";
    public static final String KEY_SD_INDEX_SETTING = "sdcard_index";
    public static final String KEY_EMAIL_INDEX_SETTING = "list_email_len";

    public static final String KEY_MMS_INDEX_SETTING = "list_mms_len";

    public static final String KEY_HIGHLIGHT_ALGORITHM_SETTING = "list_preference_algorithm";

    public static int SEARCH_ALL_INDEX_SIZE = 24;
    public static int SEARCH_EMAIL_INDEX_SIZE = 10;
    public static int SEARCH_MMS_INDEX_SIZE = 10;

    public static int SEARCH_HIGHLIGHT_ALGORITHM = 0;

    public static String getColumnAsString(Cursor cursor, String columnName) {
        // Throws IllegalArgumentException if the cursor has no column with this name, instead of
        // returning -1.
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(index);
    }

    public static long getColumnAsLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getLong(index);
    }

    public static String getPersonByNumber(ContentResolver cr, String number) {
        return getPersonByNumber_Phone(cr, number);
    }

    private static String getPersonByNumber_Phone(ContentResolver cr, String number) {
        String name = null;
        // A null or empty number returns null and makes no query. Otherwise the number is
        // URI-encoded and added to the phone-lookup filter URI.
        if (number != null && number.length() != 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            name = queryContactByUri(cr, uri);
        }
        return name;
    }

    private static String queryContactByUri(ContentResolver cr, Uri uri) {
        String name = null;
        if (uri != null) {

            Cursor cursor = null;
            try {
                cursor = cr.query(uri, null, null, null, null);
                // Only the first row's display_name is read. No match, or a null cursor, leaves
                // name as null. The finally block closes the cursor even if reading it throws.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    name = SearchUtil.getColumnAsString(cursor, "display_name");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    public static String getRootUri(String uri) {
        // Cuts off the part after the last slash, so "a/b/c" becomes "a/b". A string with no slash
        // gives lastIndexOf -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
        return uri.substring(0, uri.lastIndexOf("/"));
    }

    public static void showDialog(Context context, String message) {
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    public static String getNormalPhoneNumber(String number) {
        String normalNumber;
        if (StringUtil.isNotEmpty(number)) {
            // Strips a leading "+86", so "+8613800" becomes "13800". Other numbers come back
            // unchanged, and a null or empty number becomes "".
            if (number.startsWith("+86")) {
                normalNumber = number.substring("+86".length());
            } else {
                normalNumber = number;
            }
        } else {
            normalNumber = "";
        }
        return normalNumber;
    }
    
    public static boolean isShowDialPrefix(ContentResolver cr) {
        // If the setting has never been written, the default of 1 applies, and the prefix counts
        // as shown.
        return Settings.System.getInt(cr, "dialling_prefix_checked", 1) == 1;
    }

    public static String getSuffixOfFile(String filePath) {
        String suffix = null;
        if (StringUtil.isNotEmpty(filePath)) {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz" and "a." gives "". A
            // path with no dot, or a null or empty path, gives null.
            int start = filePath.lastIndexOf(".");
            if (start >= 0) {
                suffix = filePath.substring(start + 1);
            }
        }

        return suffix;
    }

    public static boolean copyToFile(InputStream inputStream, File file) {
        try {
            // Any existing file is deleted first, so the result holds only the new bytes.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                // Copies in 4096-byte chunks until read returns -1. The input stream is left open
                // for the caller to close.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.flush();
                try {
                    // Sync asks the OS to push the bytes to the device. If it fails, that is
                    // ignored, so the copy can still report success.
                    out.getFD().sync();
                } catch (IOException e) {
                    // ignore
                }
                out.close();
            }
            return true;
        } catch (IOException e) {
            // Any IOException while opening, copying or closing turns into false instead of being
            // thrown.
            return false;
        }
    }

    public static String get(String key, String def) {
        String c = def;
        try {
            @SuppressWarnings("unchecked")
            Class spcls = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Class[] paras = new Class[1];
            paras[0] = String.class;
            Method get = spcls.getMethod("get", paras);
            get.setAccessible(true);
            c = (String)get.invoke(null, key);
        } catch (Exception e) {
            LoggerFactory.logger.error(SearchGlobalSession.class, "when get system properties, get error=" + e.toString());
        }
        return c;
    }
    /**
     * Determine whether the package exist on the phone.
     */
    public static boolean packageExists(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is the only signal that the package is missing. Any other
            // exception goes to the caller.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Both objects are of the same class, so one array of its declared fields serves both, made
     * accessible. Each field's value in o1 is compared with its value in o2.
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        } else if (o1.getClass() != o2.getClass()) {
            return false;
        } else {
            // getDeclaredFields returns only the fields declared on this exact class, including
            // static ones. Fields inherited from superclasses are not compared.
            Field[] fields = o1.getClass().getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                try {
                    if (!fieldEquals(fields[i].get(o1), fields[i].get(o2))) {
                        return false;
                    }
                } catch (IllegalAccessException e) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean fieldEquals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        } else {
            // Null-safe: two nulls are equal, one null is not equal to anything else, and
            // otherwise the first object's equals decides.
            return o1.equals(o2);
        }
    }

    public static int hashCode(Object o) {
        if (o == null) {
            // A null object hashes to 0, which matches how fieldEquals treats nulls.
            return 0;
        } else {
            return o.hashCode();
        }
    }

    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();

        // Only the fully mounted, writable state counts. A card mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    public static int getIndexSizeSetting(String mime) {

        // Needs SearchGlobalSession.currentContext to be set; the preferences are read again on
        // every call.
        SharedPreferences settings = SearchGlobalSession.currentContext.getSharedPreferences(PREFS_SETTING_NAME, 0);

        String strAllIndexLen = settings.getString(SearchUtil.KEY_ALL_INDEX_SETTING, "");
        String strEmailIndexLen = settings.getString(SearchUtil.KEY_EMAIL_INDEX_SETTING, "");

        String strMmsIndexLen = settings.getString(SearchUtil.KEY_MMS_INDEX_SETTING, "");

        // A stored value that is not empty replaces the static default. A value that is not a
        // number throws NumberFormatException from Integer.valueOf.
        if (strAllIndexLen.length() > 0) {
            SearchUtil.SEARCH_ALL_INDEX_SIZE = Integer.valueOf(strAllIndexLen);
        }

        if (strEmailIndexLen.length() > 0) {
            SearchUtil.SEARCH_EMAIL_INDEX_SIZE = Integer.valueOf(strEmailIndexLen);
        }

        if (strMmsIndexLen.length() > 0) {
            SearchUtil.SEARCH_MMS_INDEX_SIZE = Integer.valueOf(strMmsIndexLen);
        }

        // The MIME is matched to the built-in email and MMS descriptions, ignoring case, and any
        // other MIME gets the all-index size. For example, with the email preference set to "20",
        // an email MIME returns 20, while an unknown MIME returns 24 unless that preference was
        // also set. A null mime throws NullPointerException.
        return mime.equalsIgnoreCase(SearchBuiltinMimes.EMAIL.description) ? SearchUtil.SEARCH_EMAIL_INDEX_SIZE
                : (mime.equalsIgnoreCase(SearchBuiltinMimes.MMS.description) ? SearchUtil.SEARCH_MMS_INDEX_SIZE
                        : SearchUtil.SEARCH_ALL_INDEX_SIZE);
    }


    /**
     * Each call gets an indexer, commits the delete, then releases it, also when they fail. Any
     * exception is logged and not thrown.
     */
    public static void deleteItemIndexer(String resourceID, String mime) throws RemoteException {

        try {
	        SearchIndexer si = SearchIndexerManager.INSTANCE.getSearchIndexer("/data/data/com.welrerio.filemanager/ram/index");
	        if(si != null) {
	            try {
	                si.delete("resource_id", resourceID, mime);
	                si.commit();
	            } finally {
	                si.release();
	            }
	        }
    	} catch (Exception e)
    	{
    		LoggerFactory.logger.error(IndexUtil.class, e);
    	}

    }
}
