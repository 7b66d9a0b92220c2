/*
 * Content provider that sets up the global search session with the app context and then forwards
 * insert, update, delete and query to a delegate. It reports one fixed directory MIME type for
 * every URI, and query turns a SearchException into a printed stack trace and a null cursor.
 */
package com.welrerio.search.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.core.SearchGlobalSession;
import com.welrerio.search.util.SearchIndexContentProviderImpl;

public class SearchProvider extends ContentProvider {

    private SearchIndexContentProviderImpl _delegate;

    @Override
    public boolean onCreate() {
        // The session is initialized before the delegate is built, so the delegate's onCreate can
        // rely on it.
        SearchGlobalSession.init(getContext());
        _delegate = new SearchIndexContentProviderImpl();
        return _delegate.onCreate();
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every URI, including single-item URIs.
        return "vnd.android.cursor.dir/vnd.com.welrerio.search";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return _delegate.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return _delegate.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String id, String[] selectionArgs) {
        // The parameter named id is passed through as the delegate's selection.
        return _delegate.delete(uri, id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String queryString, String[] clauses,
            String sortOrder) {
        Cursor ret = null;
        try {
            ret = _delegate.query(uri, projection, queryString, clauses, sortOrder);
        } catch (SearchException e) {
            e.printStackTrace();
        }
        // Null when the delegate threw SearchException.
        return ret;
    }
}
