package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's own data providers (the media store, SMS, MMS, SIM SMS, call log,
 * calendar, email, browser, contacts) and the maker's notes provider, which the host that runs this
 * app here (Robolectric) lacks. It is one plain provider kept in SQLite: a collection URI is a
 * table, a row URI (.../<id>) is the row with that _id, a row's sub-collection (content://mms/<id>/part)
 * is the rows that name that parent, and content://com.android.contacts/phone_lookup/<number> is
 * the contacts with that number. The columns are what the caller inserts. Runs and tests register it
 * under AUTHORITIES, as the host does.
 */
public class AndroidDataProvider extends ContentProvider {
    public static final String AUTHORITIES = "media;sms;mms;simsms;call_log;com.android.calendar;"
            + "com.android.email.provider;com.android.browser;com.android.contacts;com.welrerio.provider.NotePad";

    private static final String PARENT = "parent_id";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The database is in memory, so every row is lost when the process ends, unlike the
        // platform providers, which keep theirs on disk.
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of a URI, and the conditions of its row and parent ids. */
    private static class Target {
        String table;
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        String parent;

        String selection(String selection) {
            List<String> all = new ArrayList<String>(where);
            if (selection != null && selection.trim().length() > 0) {
                all.add("(" + selection + ")");
            }
            return all.isEmpty() ? null : join(all, " AND ");
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<String>(args);
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    all.add(arg);
                }
            }
            return all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        Target t = new Target();
        List<String> segments = uri.getPathSegments();
        String table = uri.getAuthority();
        if (!segments.isEmpty() && segments.get(0).equals("phone_lookup")) {
            t.table = quote(table + "/contacts");
            if (segments.size() > 1) {
                t.where.add("number = ?");
                t.args.add(segments.get(1));
            }
            return t;
        }
        String id = null;
        for (String segment : segments) {
            if (segment.matches("\\d+")) {
                id = segment;
            } else {
                if (id != null) {
                    t.parent = id;
                    id = null;
                }
                table += "/" + segment;
            }
        }
        t.table = quote(table);
        if (t.parent != null) {
            t.where.add(PARENT + " = ?");
            t.args.add(t.parent);
        }
        if (id != null) {
            t.where.add("_id = ?");
            t.args.add(id);
        }
        return t;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() == 0 ? "" : separator).append(part);
        }
        return sb.toString();
    }

    /** Creates the table, and the columns it lacks, for the values given. */
    private void ensureColumns(String table, ContentValues values) {
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PARENT + ")");
        if (values == null) {
            return;
        }
        // Columns appear on first write, so a table holds only what callers put in, unlike the
        // fixed schemas of the platform providers.
        List<String> columns = new ArrayList<String>();
        Cursor c = mDb.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            columns.add(c.getString(1));
        }
        c.close();
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                // numbers get numeric affinity, so that type = '137' matches as on a phone
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(key)
                        + (values.get(key) instanceof Number ? " NUMERIC" : ""));
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        try {
            return mDb.query(t.table, projection, t.selection(selection), t.args(selectionArgs), null, null, sortOrder);
        } catch (SQLiteException e) {
            // A table or column nobody has written yet holds no rows.
            return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(values);
        if (t.parent != null) {
            row.put(PARENT, t.parent);
        }
        ensureColumns(t.table, row);
        long id = mDb.insert(t.table, PARENT, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        ensureColumns(t.table, values);
        int count = mDb.update(t.table, values, t.selection(selection), t.args(selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        ensureColumns(t.table, null);
        int count = mDb.delete(t.table, t.selection(selection), t.args(selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null MIME type here, whereas the platform providers name a type for
        // their URIs.
        return null;
    }
}
