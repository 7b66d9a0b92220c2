/*
 * Defines and maintains the SQLite schema of monitor.db, which holds five tables: app hashes, a
 * data change log, a message change log, priorities and plugins. The framework opens the file
 * through this helper. It calls onCreate for a new database, and onUpgrade or onDowngrade when the
 * stored version differs from DATABASE_VERSION. Upgrades walk forward one version at a time, each
 * step in its own transaction. If a step throws, every table is dropped and the current layout is
 * rebuilt. The step to version 3 also seeds sms and mms change-log rows and broadcasts re-crawl
 * intents, which is why the helper keeps its Context.
 */
package com.welrerio.monitor;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Table and column names are public constants so that other code can build queries with the same
 * names the create statements use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "MonitorDatabaseHelper";

    /**
     * Holds the same string as MONITOR_PACKAGE_NAME below.
     */
    public static final String MONITOR_PKGNAME = "com.welrerio.monitor";
    
    public static final String MONITOR_PACKAGE_NAME = "com.welrerio.monitor";
    public static final String MONITOR_CLASSNAME = "com.welrerio.monitor.MonitorReceiver";

    /**
     * Evaluates to "/data/data/com.welrerio.monitor", the data directory path formed from the
     * package name.
     */
    public static final String ROOT_DIR = "/data/data/"+DatabaseHelper.MONITOR_PACKAGE_NAME;

    public static final String DATABASE = "monitor.db";
    public static final String HASH_TABLE = "apphash";
    public static final String DATACHGLOG_TABLE = "dataChgLog";
    public static final String MESSAGE_DATACHGLOG_TABLE = "msgDataChgLog";
    public static final String PRIORITY_TABLE = "priority";
    public static final String PLUGIN_TABLE = "plugin";
    
    
    /**
     * These column names are shared across tables; uri, mime and priority, for example, appear in
     * the change log, priority and plugin tables, so renaming one changes every table that uses
     * it.
     */
    public static final String ID_COLUMN = "_id";
    public static final String APPID_COLUMN = "app_id";
    public static final String HASHVALUE_COLUMN = "hashvalue";
    public static final String URI_COLUMN = "urivalue";
    public static final String MIME_COLUMN = "mime";
    public static final String RESOURCEID_COLUMN = "resourceid";
    public static final String ACTION_COLUMN = "action";
    public static final String PRIORITY_COLUMN = "priority";
    public static final String INTERNAL_COLUMN = "internal";
    public static final String CATEGORY_COLUMN = "category";
    public static final String DIRTY_COLUMN = "dirty";
    public static final String UPDATE_COLUMN = "updated";
    
    /**
     * Columns used only by the plugin table.
     */
    public static final String MONITOR_COLS_COLUMN = "monitorCols";
    public static final String INDEX_COLS_COLUMN =  "indexCols";
    public static final String DB_PATH_COLUMN = "dbPath";
    public static final String IS_INDEX_COLUMN = "isIndex";
    
    
    
    /**
     * Must equal the highest step onUpgrade knows. Raising it to 8 without adding a case 7 would
     * make onUpgrade match no case for oldVersion 7, leave shouldDrop false and change nothing.
     */
    static final int DATABASE_VERSION = 7;
    
    /**
     * Kept only so sendReIndexIntent can broadcast during an upgrade.
     */
    private Context mContext = null;

    /**
     * Passing a null cursor factory makes the framework use its default cursors.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Builds the full current layout, including the updated column that step 7 adds, so a database
     * created here starts at version 7 and runs no upgrade step. The "if not exists" clauses let
     * the rebuild path call this right after dropAll.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createHashTableStatement(HASH_TABLE));
        db.execSQL(createChgLogTableStatement(DATACHGLOG_TABLE));
        db.execSQL(createMsgChgLogTableStatement(MESSAGE_DATACHGLOG_TABLE));
        db.execSQL(createPriorityTableStatement(PRIORITY_TABLE));
        db.execSQL(createPluginTableStatement(PLUGIN_TABLE));
    }
    
    /**
     * Each row links an app id to a hash value and a uri; no uniqueness constraint is declared, so
     * duplicate rows are accepted.
     */
    private String createHashTableStatement(String tablename) {
        return "create table if not exists " + tablename  
                    + " ( " + ID_COLUMN + " integer primary key autoincrement, " 
                    + APPID_COLUMN + " integer," 
                    + HASHVALUE_COLUMN + " integer, " 
                    + URI_COLUMN + " TEXT);";
    }
    
    /**
     * Dirty starts at 0 for every inserted row unless the insert sets it.
     */
    private String createChgLogTableStatement(String tablename) {
        return "create table if not exists " + tablename  
                    + " ( " + ID_COLUMN + " integer primary key autoincrement, " 
                    + URI_COLUMN + " TEXT, "
                    + MIME_COLUMN + " TEXT, "
                    + RESOURCEID_COLUMN + " TEXT, "
                    + ACTION_COLUMN + " integer, " 
                    + PRIORITY_COLUMN + " integer, " 
                    + INTERNAL_COLUMN + " integer, "
                    + DIRTY_COLUMN + " integer DEFAULT 0);";
    }
    
    /**
     * Message change rows carry only a resource id and an action, without uri, mime or priority.
     */
    private String createMsgChgLogTableStatement(String tablename) {
        return "create table if not exists " + tablename  
                    + " ( " + ID_COLUMN + " integer primary key autoincrement, "
                    + RESOURCEID_COLUMN + " TEXT, "
                    + ACTION_COLUMN + " integer);";
    }
    
    /**
     * Updated defaults to 0, so rows inserted without it still hold a defined value.
     */
    private String createPriorityTableStatement(String tablename) {
        return "create table if not exists " + tablename  
                    + " ( " + ID_COLUMN + " integer primary key autoincrement, " 
                    + URI_COLUMN + " TEXT, "
                    + MIME_COLUMN + " TEXT, "
                    + CATEGORY_COLUMN + " TEXT, "
                    + PRIORITY_COLUMN + " integer, "
                    + UPDATE_COLUMN + " integer DEFAULT 0);";
    }
    
    /**
     * The column lists and the database path are stored as plain TEXT, and isIndex is an integer
     * flag.
     */
    private String createPluginTableStatement(String tablename) {
        return "create table if not exists " + tablename  
                    + " ( " + ID_COLUMN + " integer primary key autoincrement, " 
                    + URI_COLUMN + " TEXT, "
                    + MIME_COLUMN + " TEXT, "
                    + MONITOR_COLS_COLUMN + " TEXT, "
                    + INDEX_COLS_COLUMN + " TEXT, "
                    + DB_PATH_COLUMN + " TEXT, "
                    + IS_INDEX_COLUMN + " integer, "
                    + PRIORITY_COLUMN + " integer);";
    }

    /**
     * Any downgrade discards all rows, since no step here can undo a later layout.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAll(db);
        onCreate(db);
    }
    
    /**
     * Worked case: oldVersion 4 and currentVersion 7 enter at case 4 and fall through, running
     * steps 5, 6 and 7. If step 6 throws, its catch breaks out with shouldDrop still true, so step
     * 7 is skipped, and the rebuild also wipes what step 5 had already committed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Upgrade steps run in sequence; the first failing step stops the chain and the database is rebuilt
        boolean shouldDrop = false;
        // The cases have no break after a successful step, so control falls into the next
        // version's step; the else branches stop the chain once currentVersion is reached.
        switch (oldVersion) {
            case 0:
                if (currentVersion > 0) {
                    shouldDrop = true;
                    try {
                        // endTransaction in the finally block commits only if
                        // setTransactionSuccessful ran, so a failing step rolls back its own
                        // statements before the rebuild.
                        db.beginTransaction();
                        upgradeDatabaseToVersion1(db);
                        db.setTransactionSuccessful();
                        // shouldDrop is cleared only after the step succeeds, so it ends true only
                        // when the last attempted step threw.
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
            case 1:
                if (currentVersion > 1) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion2(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }

            case 2:
                if (currentVersion > 2) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion3(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
            case 3:
                if (currentVersion > 3) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion4(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
            case 4:
                if (currentVersion > 4) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion5(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
            case 5:
                if (currentVersion > 5) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion6(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
            // Being the last case, its catch needs no break because nothing follows inside the
            // switch.
            case 6:
                if (currentVersion > 6) {
                    shouldDrop = true;
                    try {
                        db.beginTransaction();
                        upgradeDatabaseToVersion7(db);
                        db.setTransactionSuccessful();
                        shouldDrop = false;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    break;
                }
        }
        // Dropping before onCreate matters: onCreate uses "if not exists", so without the drop a
        // half-migrated table would survive with its old columns.
        if (shouldDrop) {
            dropAll(db);
            onCreate(db);
        }         
    }
    
    private void upgradeDatabaseToVersion1(SQLiteDatabase db) {
        // Create the change log table
        db.execSQL(createChgLogTableStatement(DATACHGLOG_TABLE));
    }
    
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        // Remove sms/mms rows
        db.execSQL("delete from " + HASH_TABLE +
                " where " + URI_COLUMN + " = 'content://sms'" +
                " or " + URI_COLUMN + " = 'content://mms'");
                
    }
    
    /**
     * The quoted numbers go into integer columns, where SQLite's integer affinity stores them as
     * the integers 1 and 6; dirty takes its default of 0.
     */
    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        // Add sms/mms data back in with priority 6
        db.execSQL("INSERT INTO " + DATACHGLOG_TABLE + " (" + URI_COLUMN + ", " + ACTION_COLUMN + ", " + MIME_COLUMN + ", " +
                PRIORITY_COLUMN + ", " + INTERNAL_COLUMN + ") " + " VALUES ('content://sms', '1', 'message/sms/android' , '6', '1')");
                
        db.execSQL("INSERT INTO " + DATACHGLOG_TABLE + " (" + URI_COLUMN + ", " + ACTION_COLUMN + ", " + MIME_COLUMN + ", " +
                PRIORITY_COLUMN + ", " + INTERNAL_COLUMN + ") " + " VALUES ('content://mms', '1', 'message/mms/android' , '6', '1')");

        // Runs only after both inserts succeed, because an exception from either insert leaves the
        // method before any broadcast is sent.
        sendReIndexIntent("message/sms/android");
        sendReIndexIntent("message/mms/android");
    }
    
    /**
     * Reuses the statement from onCreate, so the table is identical whether it was created fresh
     * or by upgrade.
     */
    private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
        db.execSQL(createMsgChgLogTableStatement(MESSAGE_DATACHGLOG_TABLE));
    }
    
    /**
     * Upgraded databases get the updated column from step 7 instead.
     */
    private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
        // The version 5 layout, without the column that step 7 adds.
        db.execSQL("create table if not exists " + PRIORITY_TABLE + " ( " + ID_COLUMN
                + " integer primary key autoincrement, " + URI_COLUMN + " TEXT, " + MIME_COLUMN + " TEXT, "
                + CATEGORY_COLUMN + " TEXT, " + PRIORITY_COLUMN + " integer);");
    }
    
    /**
     * Reuses the statement from onCreate, so upgraded and fresh plugin tables match.
     */
    private void upgradeDatabaseToVersion6(SQLiteDatabase db) {
        db.execSQL(createPluginTableStatement(PLUGIN_TABLE));
    }
    
    private void upgradeDatabaseToVersion7(SQLiteDatabase db) {
        // SQLite ALTER TABLE ADD cannot be repeated, so this step fails if the column already
        // exists, and the database is then rebuilt; step 5 creates the table without it.
        db.execSQL("ALTER TABLE " + PRIORITY_TABLE + " ADD " + UPDATE_COLUMN + " integer DEFAULT 0");
    }
    
    /**
     * setClassName makes this an explicit intent, delivered only to the named component in the
     * named package; the mime type travels under the extra key "mime".
     */
    private void sendReIndexIntent(String mime) {
        // Send an intent to re-crawl the data
        Intent intent = new Intent("com.welrerio.search.filemanager.action.recrawl");
        intent.putExtra("mime", mime);
        intent.setClassName("com.welrerio.filemanager", "com.welrerio.monitor.MonitorReceiver");
        mContext.sendBroadcast(intent);        
    }
    
    /**
     * IF EXISTS lets this run against any older layout, where later tables such as plugin may not
     * exist yet.
     */
    private void dropAll(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + HASH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DATACHGLOG_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_DATACHGLOG_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PRIORITY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PLUGIN_TABLE);
    }       
}
