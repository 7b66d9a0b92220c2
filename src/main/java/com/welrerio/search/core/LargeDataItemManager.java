/*
 * Keeps a persistent, deduplicated queue of resource IDs and MIME types in a private SQLite table.
 * put inserts a row unless the ID is already stored, poll reads the first row the query returns,
 * deletes it and hands it back as an UPDATE item, and isEmpty answers from a cached flag before it
 * queries. One ReentrantLock serializes every table access. getLargeDataQueue hands out a single
 * process-wide instance, and init must supply a Context before that instance is first built.
 */
package com.welrerio.search.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrerio.search.util.OperationFailedException;

import java.util.concurrent.locks.ReentrantLock;

public class LargeDataItemManager implements SearchBlockingQueue<DataItem> {

	private SQLiteDatabase _database;
	/**
	 * Guards every read and write of the table; the private helpers isExist and removeDataItem
	 * take no lock, so their callers must already hold it.
	 */
	private ReentrantLock _lock;

	private static final String DATAITEM_DATABASE = "largedataitem.db";
    private static final String DATAITEM_TABLE = "large_dataitem_table";
    private static final String RESOURCEID_COLUMN = "resourceid";
    private static final String MIME_COLUMN = "mime";

    /**
     * Set by init; the constructor opens the database through it, so init must run before the
     * first getLargeDataQueue call.
     */
    private static Context _context = null;

    private static LargeDataItemManager _instance = null;

    /**
     * Cached emptiness: set true when poll or isEmpty finds no rows, and reset to false by any put
     * with a non-null item, even a duplicate; while it is true, isEmpty skips the query.
     */
    private volatile boolean _isEmpty = false;

    private LargeDataItemManager() {

    	ensureInitializeDatabase();
    	_lock = new ReentrantLock();
    }

    public static void init(Context context) {
    	_context = context;
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls build only
     * one.
     */
    public synchronized static LargeDataItemManager getLargeDataQueue() {
    	if (_instance != null) {
    		return _instance;
    	} else {
    		_instance = new LargeDataItemManager();
    		return _instance;
    	}
    }

    @Override
    public void clear() throws OperationFailedException {

    	_lock.lock();

    	try {
    		// Leaves _isEmpty as it is; if it was false, the next isEmpty call queries and sees
    		// the empty table.
    		_database.delete(DATAITEM_TABLE, null, null);
    	} finally {
    		_lock.unlock();
    	}

    }

    @Override
    public void commit() throws OperationFailedException {

    }

    public void put(DataItem object) throws OperationFailedException {

    	// The lock is taken before the null check, so the early return must release it itself.
    	_lock.lock();

    	if (object == null)
    	{
    		_lock.unlock();
    		return;
    	}

    	try {

	    	_isEmpty = false;

	    	final String resourceId = object.mResourceID.replace("content://", "content/");
	    	final String mime = object.mMime;

	    	// Add resource into given database
	    	if (!isExist(resourceId))
	    	{
	    		// resourceid is the primary key, so checking first keeps a repeated put from
	    		// hitting the unique constraint; the first MIME type stored for an ID is the one
	    		// kept.
	    		ContentValues values = new ContentValues();
	    		values.put(RESOURCEID_COLUMN, resourceId);
	    		values.put(MIME_COLUMN, mime);

	    		_database.insert(DATAITEM_TABLE, null, values);
	    	}

    	} finally {

    		_lock.unlock();

    	}
    }

    @Override
    public DataItem poll() throws InterruptedException, OperationFailedException {

    	_lock.lock();

    	Cursor cursor = null;

    	DataItem dataItem = null;

    	try {

	    	// No ordering clause is passed, so the row taken is whichever one SQLite returns
	    	// first.
	    	cursor = _database.query(DATAITEM_TABLE, null, null, null, null, null, null);
	    	if (cursor == null || !cursor.moveToFirst())
	    	{
	    		// An empty table records emptiness and returns null.
	    		_isEmpty = true;

	    		return dataItem;
	    	}

	    	String resourceId =
	    		cursor.getString(cursor.getColumnIndexOrThrow(RESOURCEID_COLUMN)).replaceFirst("^content/", "content://");

	    	String mime = cursor.getString(cursor.getColumnIndexOrThrow(MIME_COLUMN));
	    	// Every polled item is rebuilt as an UPDATE, whatever was passed to put().
	    	dataItem = new DataItem(resourceId, mime, DataItem.UPDATE);

	    	// Deleting while still holding the lock keeps two concurrent polls from returning the
	    	// same row.
	    	removeDataItem(resourceId);

    	} finally {

    		if (cursor != null)
    		{
    			cursor.close();
    		}

    		_lock.unlock();

    	}

    	return dataItem;
    }

    @Override
    public boolean isEmpty() throws OperationFailedException {

    	// Fast path without the lock; a true flag is trusted until a put clears it.
    	if (_isEmpty)
    	{
    		return _isEmpty;
    	}

    	_lock.lock();

    	Cursor cursor = null;

    	try {

	    	cursor = _database.query(DATAITEM_TABLE, null, null, null, null, null, null);
	    	if (cursor == null || !cursor.moveToFirst())
	    	{
	    		_isEmpty = true;
	    	}

    	} finally {

    		if (cursor != null)
    		{
    			cursor.close();
    		}

    		_lock.unlock();

    	}

    	return _isEmpty;
    }

    public void close() throws OperationFailedException {

    }

    private boolean isExist(String resourceId) {

    	Cursor cursor = null;

    	try {

	    	cursor = _database.query(DATAITEM_TABLE,
	    								new String[] { RESOURCEID_COLUMN },
	    								RESOURCEID_COLUMN + "=?",
	    								new String[] { resourceId },
	    								null, null, null);
	    	// A null cursor counts as present, so put skips the insert and removeDataItem goes on
	    	// to the delete.
	    	if (cursor == null) return true;

	    	if (cursor.moveToFirst())
	    		return true;

    	} finally {

    		if (cursor != null)
    		{
    			cursor.close();
    		}

    	}

		return false;

    }

    private void removeDataItem(String resourceId) {

    	// Re-encodes the ID that poll restored back to its stored form before the lookup.
    	resourceId = resourceId.replace("content://", "content/");

    	if (isExist(resourceId))
    	{
    		_database.delete(DATAITEM_TABLE, RESOURCEID_COLUMN + "=?", new String[] { resourceId });
    	}

    }

    private void ensureInitializeDatabase() {

		if(_database == null) {
			_database = _context.openOrCreateDatabase(DATAITEM_DATABASE, Context.MODE_PRIVATE, null);
			_database.execSQL(createTableStatement());
		}

	}

    /**
     * Declaring resourceid the primary key gives the uniqueness put relies on; "if not exists"
     * lets the statement run on every open.
     */
    private String createTableStatement() {

    	return new StringBuilder("create table if not exists ")
    		   .append(DATAITEM_TABLE)
    		   .append(" ( ")
    		   .append(RESOURCEID_COLUMN + " text not null primary key , ")
    		   .append(MIME_COLUMN + " text not null)")
    		   .toString();
    }

}
