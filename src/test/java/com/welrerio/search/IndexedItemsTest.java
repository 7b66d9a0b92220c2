package com.welrerio.search;

import static com.welrerio.Host.SEARCH;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.welrerio.Host;
import com.welrerio.filemanager.R;
import com.welrerio.monitor.MonitorProvider;

import host.AndroidDataProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Items of each source, indexed from change-log rows as the monitor writes them. */
@RunWith(RobolectricTestRunner.class)
public class IndexedItemsTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * In milliseconds. Media and MMS dates below divide it by 1000 to get seconds.
     */
    private static final long NOV_15_2023 = 1700000000000L;

    @BeforeClass
    public static void clear() {
        Host.clearAppData();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Providers and storage are set up before every test, while app data is cleared only once per
     * class.
     */
    @Before
    public void host() throws Exception {
        Host.createProviders(app);
        Host.registerDataProviders();
        Host.registerStorage("/data");
    }

    /**
     * Takes column names and values in alternating pairs. An odd count throws at pairs[i + 1].
     * Null becomes SQL NULL, and Long and Integer keep their type. Anything else is cast to String
     * and throws if it is not one.
     */
    private Uri put(String collection, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] == null) {
                values.putNull((String) pairs[i]);
            } else if (pairs[i + 1] instanceof Long) {
                values.put((String) pairs[i], (Long) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return resolver.insert(Uri.parse("content://" + collection), values);
    }

    /** Writes a change-log row as the monitor does and waits until the index has taken it. */
    private void index(int action, String mime, Uri... resources) throws Exception {
        for (Uri resource : resources) {
            ContentValues row = new ContentValues();
            row.put("urivalue", resource.toString().replaceAll("/\\d+$", ""));
            row.put("mime", mime);
            row.put("resourceid", resource.toString());
            row.put("action", action);
            row.put("priority", 2);
            row.put("internal", 1);
            resolver.insert(MonitorProvider.MONITOR_CHGLOG_URI, row);
        }
        // The broadcast prompts the index to take the log. The wait ends only when every row is
        // consumed, not just these.
        app.sendBroadcast(new Intent("com.welrerio.filemanager.DATA_CHANGE"));
        Host.await("the index to take the change log", 120,
                () -> Host.count(resolver, MonitorProvider.MONITOR_CHGLOG_URI, null) == 0);
    }

    private List<Bundle> rows(String query) {
        return Host.rows(resolver, query);
    }

    private List<String> found(String query, String field) {
        return Host.found(resolver, query, field);
    }

    /**
     * Encodes as UTF-8 and reads the bytes back as ISO-8859-1, one char per byte. For example, 周
     * is three UTF-8 bytes and so becomes three chars. The subject must be decoded back through
     * the charset given in sub_cs.
     */
    private static String latin1(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void messagesAreIndexedWithTheirTextAndTheContactsNameAndPinyin() throws Exception {
        put("com.android.contacts/contacts", "display_name", "张三", "number", "13800138000");
        put("com.android.contacts/contacts", "display_name", "李四", "number", "13900139000");
        // The sender has a country prefix that the stored contact number lacks. The name search
        // below must still find it.
        Uri sms = put("sms", "address", "+8613800138000", "body", "dinner at seven", "date", NOV_15_2023, "type", 1);
        // MMS dates are in seconds here, while SMS dates are in milliseconds.
        Uri mms = put("mms", "date", NOV_15_2023 / 1000, "msg_box", 1, "sub", latin1("周末 plans"), "sub_cs", 106);
        put("mms/" + mms.getLastPathSegment() + "/part", "ct", "text/plain", "text", "bring the guitar");
        put("mms/" + mms.getLastPathSegment() + "/addr", "address", "13900139000", "type", 137);
        // a subject without a charset is taken as it came
        Uri plain = put("mms", "date", NOV_15_2023 / 1000, "msg_box", 2, "sub", "weekend", "sub_cs", "");
        Uri sim = put("simsms", "address", "10086", "body", "balance reminder", "date", NOV_15_2023, "read", 1);
        index(18, "message/sms/android", sms);
        index(18, "message/mms/android", mms, plain);
        index(18, "message/sms/sim/android", sim);

        assertEquals(Arrays.asList(sms.toString()), found("dinner", "resource_id"));
        // Matched through the pinyin of the name, and the title that comes back is the name
        // itself.
        assertEquals(Arrays.asList("张三"), found("zhang", "title"));
        // A single character of the subject matches, which only works if the raw bytes were
        // decoded.
        assertEquals(Arrays.asList(mms.toString()), found("周", "resource_id"));
        assertEquals(Arrays.asList(mms.toString()), found("guitar", "resource_id"));
        assertEquals(Arrays.asList("李四"), found("si", "title"));
        assertEquals(Arrays.asList(plain.toString()), found("weekend", "resource_id"));
        assertEquals(Arrays.asList(sim.toString()), found("balance", "resource_id"));
    }

    @Test
    public void callsEventsMailNotesAndBookmarksAreIndexed() throws Exception {
        put("com.android.contacts/contacts", "display_name", "王五", "number", "13700137000");
        Uri call = put("call_log/calls", "number", "13700137000", "date", NOV_15_2023, "duration", 95, "type", 3);
        Uri event = put("com.android.calendar/events", "title", "Dentist", "description", "bring the card",
                "eventLocation", "Main street", "dtstart", NOV_15_2023, "dtend", NOV_15_2023 + 3600000, "duration", null, "allDay", 0);
        // A mail takes its folder from the mailbox row it points to, and this one must come out as
        // sent.
        Uri mailbox = put("com.android.email.provider/mailbox", "accountKey", 1, "type", 5);
        Uri mail = put("com.android.email.provider/message", "accountKey", 1, "mailboxKey",
                Integer.parseInt(mailbox.getLastPathSegment()), "subject", "Quarterly report", "timeStamp",
                NOV_15_2023, "fromList", "boss@example.com", "toList", "me@example.com", "ccList", null, "bccList", null,
                "replyToList", null);
        put("com.android.email.provider/body", "messageKey", Integer.parseInt(mail.getLastPathSegment()),
                "textContent", "figures attached");
        Uri note = put("com.welrerio.provider.NotePad/notes", "title", "Groceries", "note", "lemons", "modified",
                NOV_15_2023);
        Uri bookmark = put("com.android.browser/bookmarks", "title", "Lucene", "url", "https://lucene.apache.org",
                "created", NOV_15_2023);
        index(18, "call/calllog/android", call);
        index(18, "pim/calendar/android", event);
        index(18, "email/android", mail);
        index(18, "notes/android", note);
        index(18, "web/bookmark/android", bookmark);

        assertEquals(Arrays.asList("王五"), found("wang", "title"));
        assertEquals(Arrays.asList(event.toString()), found("dentist", "resource_id"));
        List<Bundle> mails = rows("figures");
        assertEquals(1, mails.size());
        assertEquals("sent", mails.get(0).getString("emailfolder"));
        assertEquals(Arrays.asList(note.toString()), found("lemons", "resource_id"));
        assertEquals(Arrays.asList(bookmark.toString()), found("lucene", "resource_id"));
    }

    @Test
    public void aPluginSourceIsIndexedByItsIndexColumns() throws Exception {
        // Creates a generic provider under a new authority so the plugin source has rows to read.
        Robolectric.buildContentProvider(AndroidDataProvider.class).create("com.example.recipes");
        ContentValues plugin = new ContentValues();
        plugin.put("urivalue", "content://com.example.recipes/recipes");
        plugin.put("mime", "recipe/android");
        // The result below shows name coming back as the title and ingredients being searchable.
        plugin.put("indexCols", "name,ingredients");
        plugin.put("monitorCols", "name,ingredients");
        plugin.put("priority", 1);
        resolver.insert(MonitorProvider.MONITOR_PLUGIN_URI, plugin);
        Uri recipe = put("com.example.recipes/recipes", "name", "Pancakes", "ingredients", "flour eggs milk");
        index(18, "recipe/android", recipe);
        assertEquals(Arrays.asList("Pancakes"), found("flour", "title"));
    }

    @Test
    public void updateReplacesDeleteRemovesAndAnotherCodeRemovesTheMime() throws Exception {
        Uri first = put("com.welrerio.provider.NotePad/notes", "title", "kiwi", "note", "", "modified", NOV_15_2023);
        Uri second = put("com.welrerio.provider.NotePad/notes", "title", "kiwi mango", "note", "", "modified", NOV_15_2023);
        Uri third = put("com.welrerio.provider.NotePad/notes", "title", "kiwi papaya", "note", "", "modified", NOV_15_2023);
        // a row without a mime, ahead of the others, is passed over
        ContentValues row = new ContentValues();
        row.put("resourceid", "content://com.welrerio.provider.NotePad/notes/0");
        row.put("action", 18);
        row.put("priority", 5);
        resolver.insert(MonitorProvider.MONITOR_CHGLOG_URI, row);
        row.clear();
        // The mime is set to NULL by an update after the insert. The row is picked out by its
        // priority of 5, which no other row here uses.
        row.putNull("mime");
        resolver.update(MonitorProvider.MONITOR_CHGLOG_URI, row, "priority = ?", new String[] {"5"});
        index(18, "notes/android", first, second, third);
        assertEquals(3, rows("kiwi").size());

        ContentValues values = new ContentValues();
        values.put("title", "plum");
        resolver.update(first, values, null, null);
        // With action 23, the entry is replaced from the item's current row, so plum is found.
        index(23, "notes/android", first);
        assertEquals(Arrays.asList(first.toString()), found("plum", "resource_id"));
        // With action 9, the entry is dropped, leaving only third with kiwi.
        index(9, "notes/android", second);
        assertEquals(Arrays.asList(third.toString()), found("kiwi", "resource_id"));
        // an item gone from its provider is removed from the index
        resolver.delete(third, null, null);
        // The item is already gone from its provider, so the same action removes it instead.
        index(23, "notes/android", third);
        assertEquals(0, rows("kiwi").size());
        // Action 1 on the collection uri clears every notes entry, plum included.
        index(1, "notes/android", Uri.parse("content://com.welrerio.provider.NotePad/notes"));
        assertEquals(0, rows("plum").size());
    }

    @Test
    public void typeSizeTimeAndDurationSelectAndSortbyOrders() throws Exception {
        File dir = new File("target/sdcard");
        dir.mkdirs();
        // date_modified is in seconds. Small is thirty days older than large, and the song sixty
        // days older.
        Uri small = put("media/external/images/media", "_display_name", "sunset1.jpg", "_data", dir + "/sunset1.jpg",
                "_size", 2048, "date_modified", (NOV_15_2023 - 30 * DAY) / 1000);
        Uri large = put("media/external/images/media", "_display_name", "sunset2.jpg", "_data", dir + "/sunset2.jpg",
                "_size", 9000, "date_modified", NOV_15_2023 / 1000);
        Uri song = put("media/external/audio/media", "_display_name", "sunset.mp3", "_data", dir + "/sunset.mp3",
                "artist", "", "album", "", "_size", 5000, "date_modified", (NOV_15_2023 - 60 * DAY) / 1000);
        Uri call = put("call_log/calls", "number", "5550100", "date", NOV_15_2023, "duration", 95, "type", 1);
        Uri shortCall = put("call_log/calls", "number", "5550101", "date", NOV_15_2023, "duration", 20, "type", 1);
        index(18, "media/image/android", small, large);
        index(18, "media/audio/android", song);
        index(18, "call/calllog/android", call, shortCall);

        assertEquals(2, rows("type:image sunset").size());
        assertEquals(3, rows("type:(image OR audio OR video OR file) sunset").size());
        // The range takes in 2048 bytes but not 5000 or 9000.
        assertEquals(Arrays.asList(small.toString()), found("size:[1kb TO 4kb] sunset", "resource_id"));
        // Only large falls in the range, since small lies thirty days earlier.
        assertEquals(Arrays.asList(large.toString()), found("time:[20231110 TO 20231120] sunset", "resource_id"));
        // 95 seconds lies within one to two minutes, while the 20-second call does not.
        assertEquals(Arrays.asList(call.toString()), found("duration:[1m TO 2m] 555", "resource_id"));
        // The trailing ! reverses the order, so the newest comes first.
        assertEquals(Arrays.asList(large.toString(), small.toString(), song.toString()),
                found("sunset sortby:time!", "resource_id"));
        // Ascending size: 2048, 5000, 9000.
        assertEquals(Arrays.asList(small.toString(), song.toString(), large.toString()),
                found("sunset sortby:size", "resource_id"));
    }

    @Test
    public void theFileSearchGivesEachMatchingFileItsTitleSecondLineAndIcon() throws Exception {
        File dir = new File("target/sdcard");
        new File(dir, "meadows").mkdirs();
        new File(dir, "meadow.jpg").createNewFile();
        Uri image = put("media/external/images/media", "_display_name", "meadow.jpg", "_data", dir + "/meadow.jpg",
                "_size", 1, "date_modified", NOV_15_2023 / 1000);
        // This row marks a folder, so it must get the folder icon. The directory was made above.
        Uri folder = put("media/external/file", "_data", dir + "/meadows", "format", 12289, "_size", 0,
                "date_modified", NOV_15_2023 / 1000);
        index(18, "media/image/android", image);
        index(18, "file/file/android", folder);

        // The suggest path and the search path must give the same title, second line and icon.
        for (String path : new String[] {"search_suggest_query", "search"}) {
            Cursor c = resolver.query(Uri.parse("content://com.welrerio.filemanager.SearchProvider/" + path), null,
                    null, new String[] {"Meadow"}, null);
            List<String> rows = new ArrayList<String>();
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " "
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)) + " "
                        + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1)));
            }
            c.close();
            // Sorted because the order of the two matches is not what is checked.
            rows.sort(null);
            assertEquals(Arrays.asList("meadow.jpg " + image + " " + R.drawable.file_icon_image,
                    "meadows " + folder + " " + R.drawable.file_icon_folder), rows);
        }
    }
}
