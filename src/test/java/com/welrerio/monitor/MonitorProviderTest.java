package com.welrerio.monitor;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrerio.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void log(String resourceId, int priority) {
        ContentValues values = new ContentValues();
        values.put("urivalue", "content://sms");
        values.put("mime", "message/sms/android");
        values.put("resourceid", resourceId);
        values.put("action", 18);
        values.put("priority", priority);
        values.put("internal", 1);
        resolver.insert(MonitorProvider.MONITOR_CHGLOG_URI, values);
    }

    private String head() {
        // The query returns one row, the head of the queue, whatever sort is asked.
        Cursor c = resolver.query(MonitorProvider.MONITOR_CHGLOG_URI, null, null, null, "_id DESC");
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow("resourceid"));
        } finally {
            c.close();
        }
    }

    @Test
    public void changeLogIsAPriorityQueueWithOneRowPerResource() {
        log("content://sms/4", 1);
        log("content://sms/1", 1);
        log("content://sms/2", 3);
        log("content://sms/3", 3);
        // replaces the row of sms/1 in its place, so it is the oldest of the highest priority
        log("content://sms/1", 3);
        // Expected order: priority 3 first, with sms/1 oldest, then sms/2, then sms/3, and sms/4
        // at priority 1 last. Deleting the head uncovers the next one.
        for (String expected : new String[] {"content://sms/1", "content://sms/2", "content://sms/3", "content://sms/4"}) {
            assertEquals(expected, head());
            resolver.delete(MonitorProvider.MONITOR_CHGLOG_URI, "resourceid = ?", new String[] {expected});
        }
        assertEquals(0, Host.count(resolver, MonitorProvider.MONITOR_CHGLOG_URI, null));
    }

    @Test
    public void anUpgradeFromVersion4KeepsTheStoredHashes() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("monitor.db");
        file.getParentFile().mkdirs();
        // A version 4 database is built by hand so that opening it through the provider runs the
        // upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table apphash (_id integer primary key autoincrement, app_id integer,"
                + " hashvalue integer, urivalue TEXT)");
        old.execSQL("insert into apphash (app_id, hashvalue, urivalue) values (7, 1, 'content://sms')");
        old.setVersion(4);
        old.close();
        // The stored hash row must survive the upgrade.
        assertEquals(1, Host.count(resolver, MonitorProvider.MONITOR_CHECK_URI, "app_id = ?", "7"));
        ContentValues priority = new ContentValues();
        priority.put("urivalue", "content://sms");
        priority.put("updated", 1);
        resolver.insert(MonitorProvider.MONITOR_PRIORITY_URI, priority);
        // The priority table must have its "updated" column after the upgrade.
        assertEquals(1, Host.count(resolver, MonitorProvider.MONITOR_PRIORITY_URI, "updated = ?", "1"));
    }

    @Test
    public void messageChangeLogComesBackInInsertionOrder() {
        for (String id : new String[] {"content://sms/9", "content://mms/2", "content://sms/4"}) {
            ContentValues values = new ContentValues();
            values.put("resourceid", id);
            values.put("action", 18);
            resolver.insert(MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI, values);
        }
        // "resourceid DESC" would give sms/9, sms/4, mms/2. The expected order is insertion order,
        // so this sort is not applied.
        Cursor c = resolver.query(MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI, null, null, null, "resourceid DESC");
        StringBuilder order = new StringBuilder();
        while (c.moveToNext()) {
            order.append(c.getString(c.getColumnIndexOrThrow("resourceid"))).append(' ');
        }
        c.close();
        assertEquals("content://sms/9 content://mms/2 content://sms/4 ", order.toString());
    }
}
