package com.welrerio.search;

import static com.welrerio.Host.SEARCH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.welrerio.Host;

import com.welrerio.search.core.QueryProcesser;
import com.welrerio.search.core.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    /**
     * Index folder under app data. clear seeds it with an old version mark and a stray index file.
     */
    private static final File RAM = new File(Host.APP_DATA, "ram");

    @BeforeClass
    public static void clear() throws Exception {
        Host.clearAppData();
        // The VERSION-0.1 mark and the stray file give the first search an index of another
        // version to wipe.
        new File(RAM, "index").mkdirs();
        new File(RAM, "VERSION-0.1").createNewFile();
        new File(RAM, "index/stale").createNewFile();
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * launch_uri is the resource id plus ?launch, so the response can show the two fields apart.
     */
    private ContentValues doc(String id, String title, String content, String mime) {
        ContentValues values = new ContentValues();
        values.put("resource_id", id);
        values.put("launch_uri", id + "?launch");
        values.put("title", title);
        values.put("content", content);
        values.put("mime", mime);
        return values;
    }

    /**
     * The query is encoded into one path segment, so spaces, colons and ! reach the provider
     * whole.
     */
    private Cursor search(String query) {
        return resolver.query(Uri.withAppendedPath(SEARCH, Uri.encode(query)), null, null, null, null);
    }

    private List<String> found(String query, String field) {
        return Host.found(resolver, query, field);
    }

    @Test
    public void insertUpdateAndDeleteAreCommitted() {
        resolver.insert(SEARCH, doc("content://notes/1", "Fruit", "apple banana", "notes/android"));
        // The prefix appl already matches apple.
        assertEquals(Arrays.asList("Fruit"), found("appl", "title"));
        resolver.update(SEARCH, doc("content://notes/1", "Fruit", "cherry", "notes/android"), null, null);
        // An update replaces the whole document by resource_id, so the old words no longer match.
        assertEquals(Arrays.asList(), found("apple", "title"));
        assertEquals(Arrays.asList("Fruit"), found("cherry", "title"));
        // delete takes the resource id as its selection string.
        resolver.delete(SEARCH, "content://notes/1", null);
        assertEquals(Arrays.asList(), found("cherry", "title"));
    }

    @Test
    public void aFullSearchRespondsWithTheStoredFieldsAndTheKeywords() {
        resolver.insert(SEARCH, doc("content://notes/2", "Trip", "walnut harbour", "notes/android"));
        Cursor c = search("mime:notes walnut");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Bundle row = c.respond(new Bundle());
        c.close();
        assertEquals("content://notes/2", row.getString("resource_id"));
        assertEquals("content://notes/2?launch", row.getString("launch_uri"));
        assertEquals("notes/android", row.getString("mime"));
        // Only walnut is returned as a keyword, not the mime:notes filter.
        assertEquals(Arrays.asList("walnut"), row.getStringArrayList("keywords"));
    }

    @Test
    public void suggestionsStopAtFifty() {
        for (int i = 0; i < 55; i++) {
            resolver.insert(SEARCH, doc("content://notes/s" + i, "S" + i, "meadow", "notes/android"));
        }
        assertEquals(55, found("meadow", "title").size());
        // 55 match, but the suggest uri stops at 50 rows.
        Cursor c = resolver.query(Uri.withAppendedPath(Uri.parse("content://filemanager_search/suggest/"),
                Uri.encode("meadow")), null, null, null, null);
        assertEquals(50, c.getCount());
        c.close();
    }

    @Test
    public void theQueryLanguageSelectsAndOrders() {
        resolver.insert(SEARCH, doc("content://notes/q1", "b", "violet ocean", "notes/android"));
        resolver.insert(SEARCH, doc("content://notes/q2", "a", "violet desert", "notes/android"));
        resolver.insert(SEARCH, doc("content://sms/q3", "c", "violet ocean desert", "message/sms/android"));
        assertEquals(Arrays.asList("a", "b", "c"), found("violet sortby:title", "title"));
        assertEquals(Arrays.asList("c", "b", "a"), found("violet sortby:title!", "title"));
        // Only c passes, whose mime starts with message.
        assertEquals(Arrays.asList("c"), found("violet mime:message sortby:title", "title"));
        // Two words with no operator must both match.
        assertEquals(Arrays.asList("c"), found("ocean desert sortby:title", "title"));
        assertEquals(Arrays.asList("a", "b", "c"), found("ocean OR desert sortby:title", "title"));
        assertEquals(Arrays.asList("b"), found("ocean NOT desert sortby:title", "title"));
        // + requires a word and - excludes one.
        assertEquals(Arrays.asList("a"), found("+desert -ocean sortby:title", "title"));
    }

    @Test
    public void searchesTranslateTheirDateBoundsAlikeAtTheSameTime() throws Exception {
        String query = "lantern time:[20120101 TO 20130615.103000]";
        // Parsed once on this thread as the reference. The 2000 parses on 4 threads must each give
        // the same string, so any shared state in translating the dates shows up.
        String expected = QueryProcesser.parseQuery(query).queryString();
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<String>> translated = new ArrayList<Future<String>>();
        for (int i = 0; i < 2000; i++) {
            translated.add(threads.submit(() -> QueryProcesser.parseQuery(query).queryString()));
        }
        threads.shutdown();
        for (Future<String> each : translated) {
            assertEquals(expected, each.get());
        }
    }

    @Test
    public void aFailedSearchGivesNoCursorAndLaterSearchesStillWork() {
        resolver.insert(SEARCH, doc("content://notes/e1", "E", "lantern", "notes/android"));
        // A uri with no query, a query of only sortby, an open range and a four-digit date must
        // each give null.
        assertNull(resolver.query(Uri.parse("content://filemanager_search/"), null, null, null, null));
        assertNull(search("sortby:title"));
        assertNull(search("lantern size:[1 TO]"));
        assertNull(search("lantern time:[2012 TO 20130101]"));
        resolver.insert(SEARCH, doc("content://notes/e2", "F", "lantern", "notes/android"));
        // Searching still works after the failures, and the earlier document is kept.
        assertEquals(Arrays.asList("E", "F"), found("lantern sortby:title", "title"));
    }

    @Test
    public void anIndexOfAnotherVersionOrMarkedForRebuildIsWiped() throws Exception {
        // The first search finds VERSION-0.1, leaves only VERSION-0.27 beside index, and removes
        // the stray file.
        search("anything").close();
        assertArrayEquals(new String[] {"VERSION-0.27"}, RAM.list((dir, name) -> !name.equals("index")));
        assertEquals(false, new File(RAM, "index/stale").exists());

        File dir = new File(Host.APP_DATA, "rebuild");
        dir.mkdirs();
        new File(dir, "VERSION-0.27").createNewFile();
        // The version matches here, so only the REBUILD mark causes the wipe, and the mark is
        // removed with it.
        new File(dir, "REBUILD").createNewFile();
        Version.checkAndFixVersion(dir.getPath());
        assertArrayEquals(new String[] {"VERSION-0.27"}, dir.list());
    }
}
