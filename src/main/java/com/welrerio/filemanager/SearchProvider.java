package com.welrerio.filemanager;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.welrerio.filemanager.util.FileUtil;
import com.welrerio.filemanager.util.LogHelper;
import com.welrerio.filemanager.util.MediaFile;

import java.io.File;

/**
 * A content provider that forwards file searches to the app's search engine (filemanager_search).
 * <p/>
 * This is also designed to handle search suggestion queries.
 * <p/>
 * To handle shortcut refresh, we need the following methods:
 * <p/>
 * String getType()
 * Cursor query()
 */
public class SearchProvider extends ContentProvider {
    // The following are unique URI IDs. This app uses these IDs to recognize the kind of
    // request it receives.

    // Used for the id part of URI pattern  /search/#
    private static final int GET_WORD = 1;

    // Used for /search
    private static final int SEARCH_WORDS = 0;

    // Used for /search_suggest_query
    private static final int SEARCH_SUGGEST = 2;

    // Used for /search_suggest_shortcut
    private static final int REFRESH_SHORTCUT = 3;

    private final static String FILEQUERY = "type:(image OR audio OR video OR file) ";
    // A mime type of the SEARCH_WORDS Uri pattern
    public static final String WORDS_MIME_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sample.search";

    // A MIME type of the GET_WORD Uri pattern
    public static final String DEFINITION_MIME_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sample.search";
    public static final String TAG = "SearchProvider";

    private static LogHelper Log = LogHelper.getLogger();

    // Defines the authority for this content provider.
    public static String AUTHORITY = "com.welrerio.filemanager.SearchProvider";

    // the content:// style URL for this table
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/search");

    // the UriMatcher
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    Context context = null;


    /**
     * Builds and returns the UriMatcher.
     *
     * @return the UriMatcher.
     */
    private static UriMatcher buildUriMatcher() {
        Log.v(TAG, "buildUriMatcher");
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh a shortcut
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

        // to search and to get a single entry
        matcher.addURI(AUTHORITY, "search", SEARCH_WORDS);
        // "#" matches only numeric segments, so "search/abc" does not resolve to GET_WORD.
        matcher.addURI(AUTHORITY, "search/#", GET_WORD);
        return matcher;
    }


    @Override
    public boolean onCreate() {
        Log.v(TAG, "onCreate...");
        // The context is cached so that the query helpers can reach the ContentResolver and
        // PackageManager.
        context = getContext();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        Log.v(TAG, "getType() ... uri = " + uri.toString());
        String s;

        // Unmatched URIs throw instead of returning null, so callers must use one of the four
        // registered paths.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                s = WORDS_MIME_TYPE;
                break;
            case GET_WORD:
                s = DEFINITION_MIME_TYPE;
                break;
            case SEARCH_SUGGEST:
                s = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case REFRESH_SHORTCUT:
                s = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return s;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query()   query = " + uri.toString());
        Cursor cursor;

        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                Log.v(TAG, "SEARCH_WORDS");
                // Only selectionArgs[0] is used as the search term. An empty array throws
                // ArrayIndexOutOfBoundsException.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                cursor = search(selectionArgs[0]);
                break;
            case GET_WORD:
                Log.v(TAG, "GET_WORD");
                cursor = getWord(uri);
                break;
            case SEARCH_SUGGEST:
                Log.v(TAG, "SEARCH_SUGGEST");
                // Same rule as the search case: the term comes from selectionArgs[0].
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                cursor = getSuggestions(selectionArgs[0]);
                break;

            case REFRESH_SHORTCUT:
                Log.v(TAG, "REFRESH_SHORTCUT");
                cursor = refreshShortcut(uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return cursor;

    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }


    /**
     * Handles suggestion requests by querying the search engine's suggestions for files.
     *
     * @param query The search term to find
     * @return Cursor with suggestion data, or null if the resulting query is empty.
     */
    private Cursor getSuggestions(String query) {
        Log.v(TAG, "getSuggestions  query = " + query);

        // The fixed prefix limits the search engine to image, audio, video and file results, and
        // the user's term is lowercased after it, so "Song" is sent as "type:(image OR audio OR
        // video OR file) song".
        query = FILEQUERY + query.toLowerCase();
        if (query == null || query.length() == 0) {
            return null;
        }


        final MatrixCursor cursor;

        // SUGGEST TABLE COLUMNS
        // This lists the columns we want to appear in our suggestion's cursor.
        String[] columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA};

        cursor = new MatrixCursor(columns);

        final int MAXCURSOR = 50;
        // The whole prefixed query is encoded into one path segment of the engine's suggest URI, so
        // spaces, parentheses and colons in it are escaped.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://filemanager_search/suggest/"),
                Uri.encode(query));
        final Cursor pCur = context.getContentResolver().query(uri, null, null, null,
                null);
        if (pCur != null) {
            int id = 0;
            // The counter is checked after moveToNext(), so at most 50 rows are copied and the
            // source cursor may stop on a row that is never read.
            while (pCur.moveToNext() && id < MAXCURSOR) {
                Bundle b = new Bundle();
                // Each row's fields are read from the Bundle returned by respond() rather than
                // from cursor columns, so the keys "path", "data", "title", "launch_uri" and
                // "resource_id" must match what the source cursor puts in that Bundle.
                b = pCur.respond(b);
                String path = b.getString("path");
                // An empty or missing "path" falls back to "data". The chosen value is then passed
                // to new File(), which throws on null, so at least one of the two keys must hold a
                // string.
                if (path == null || path.length() == 0) {
                    path = b.getString("data");
                }

                String resId = getFileIcon(path);
                // Row ids are generated here from 1 up to the row count and do not come from the
                // source cursor. The fifth value fills SUGGEST_COLUMN_INTENT_DATA_ID with an empty
                // string, and "resource_id" becomes SUGGEST_COLUMN_INTENT_DATA.
                cursor.addRow(new String[]{String.valueOf(++id),
                        "" + resId,
                        b.getString("title"),
                        b.getString("launch_uri"),
                        "",
                        b.getString("resource_id")
                });
            }
            // The source cursor is closed here only after every row has been copied into the
            // MatrixCursor, so the caller never depends on it.
            pCur.close();
        } else {
            Log.d(TAG + ":", "pCur return null!!!");
        }
        // When the search engine returns null, an empty cursor with the suggestion columns is
        // returned instead of null.
        return cursor;
    }


    private Cursor search(String query) {
        query = FILEQUERY + query.toLowerCase();
        Log.v(TAG, "search  query = " + query);

        String[] columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_TEXT_2_URL};

        final MatrixCursor cursor = new MatrixCursor(columns);
        // Full searches return up to 500 rows, against 50 for suggestions.
        final int MAXCURSOR = 500;

        // This URI uses the search engine's authority directly, without the suggest path used for
        // suggestions.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://filemanager_search"),
                Uri.encode(query));

        final Cursor pCur = context.getContentResolver().query(uri, null, null, null, null);
        if (pCur != null) {
            int id = 0;
            while (pCur.moveToNext() && id < MAXCURSOR) {
                Bundle b = new Bundle();
                b = pCur.respond(b);
                String path = b.getString("path");
                if (path == null || path.length() == 0) {
                    path = b.getString("data");
                }

                String resId = getFileIcon(path);
                // The order of values must match the columns above. "resource_id" goes into
                // SUGGEST_COLUMN_TEXT_2_URL here, not into the intent data column.
                cursor.addRow(new String[]{String.valueOf(++id),
                        "" + resId, b.getString("title"),
                        b.getString("launch_uri"),
                        b.getString("resource_id")});
            }
            pCur.close();
        } else {
            Log.d(TAG + ":", "pCur return null!!!");
        }
        return cursor;
    }


    private Cursor getWord(Uri uri) {
        Log.d(TAG, "getWord:" + uri);
        String lastitem = uri.getLastPathSegment();
        String[] columns = new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new String[]{"aaaaaaaaaaaaaa", "bbbbbbbbbbbbbbb", "content://sms/1"});
        return cursor;
    }


    private Cursor refreshShortcut(Uri uri) {
        String shortcutId = uri.getLastPathSegment();
        String[] columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        return null;
    }

    Uri getIconUri(String packageName) {
        Uri iconUri = null;
        // Returns null for a null or empty package name and for a package the PackageManager
        // cannot find.
        if (packageName == null || packageName.length() == 0) {
            return iconUri;
        }

        int iconResource;
        try {
            iconResource = context.getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            return iconUri;
        }
        iconUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/"
                + iconResource);
        return iconUri;
    }


    /**
     * Returns the drawable resource id as a decimal string, which suits SUGGEST_COLUMN_ICON_1. Any
     * path that is not an existing regular file, including a directory or a missing file, gets the
     * folder icon.
     */
    private String getFileIcon(String fileUrl) {
        String iconUrl = "";

        int icon = 0;
        File file = new File(fileUrl);
        String fileName = file.getName();
        if (file.isFile()) {
            String mimeType;

            // For these container extensions the MIME type is resolved through the context with
            // getRealMimeType. Other files are typed by path with getMimeType.
            if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".asf")) {
                mimeType = MediaFile.getRealMimeType(getContext(), file.getAbsolutePath());
            } else if (fileName.endsWith(".dcf") || fileName.endsWith(".dm")) {
                mimeType = MediaFile.getRealMimeType(getContext(), file.getAbsolutePath());
            } else {
                mimeType = MediaFile.getMimeType(file.getAbsolutePath());
            }

            icon = FileUtil.getIconByMimeType(mimeType);

        } else {
            icon = R.drawable.file_icon_folder;
        }

        return iconUrl + icon;

    }

}
