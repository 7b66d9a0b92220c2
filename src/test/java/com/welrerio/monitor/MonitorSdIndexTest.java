package com.welrerio.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorSdIndexTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Adds a media store row with a path, size and modification time but creates no file. The
     * returned uri is what the change log stores as resourceid.
     */
    static Uri addFile(ContentResolver resolver, String collection, String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_size", 10);
        values.put("date_modified", 1700000000);
        return resolver.insert(Uri.parse("content://media/external/" + collection), values);
    }

    /**
     * Counts change-log rows for one resource, mime and action. Callers expect 0 or 1, so a
     * duplicate row fails them.
     */
    static int logged(ContentResolver resolver, Uri resource, String mime, int action) {
        return Host.count(resolver, MonitorProvider.MONITOR_CHGLOG_URI, "resourceid = ? AND mime = ? AND action = ?",
                resource.toString(), mime, String.valueOf(action));
    }

    /**
     * Turns SD indexing on or off. With recrawl false, only new changes are logged and known files
     * are not logged again.
     */
    static void sdIndex(Application app, boolean enable, boolean recrawl) {
        app.sendBroadcast(new Intent(MonitorReceiver.ACTION_ENABLE_SD_INDEX)
                .putExtra(MonitorReceiver.EXTRA_ENABLE_SD_INDEX, enable)
                .putExtra(MonitorReceiver.EXTRA_SD_INDEX_RECRAWL, recrawl));
    }

    @Test
    public void sdIndexOnCrawlsTheFourFileSourcesAndOffRemovesThem() throws Exception {
        Host.registerDataProviders();
        Uri image = addFile(resolver, "images/media", "/sdcard/DCIM/a.jpg");
        Uri audio = addFile(resolver, "audio/media", "/sdcard/Music/b.mp3");
        Uri video = addFile(resolver, "video/media", "/sdcard/Movies/c.mp4");
        Uri file = addFile(resolver, "file", "/sdcard/d.txt");
        Uri hidden = addFile(resolver, "file", "/sdcard/.x/e.txt");

        sdIndex(app, true, true);
        // The other sources are checked only after the plain file is logged, so this one wait
        // covers all four.
        Host.await("the crawl", 30, () -> logged(resolver, file, "file/file/android", 18) == 1);
        assertEquals(1, logged(resolver, image, "media/image/android", 18));
        assertEquals(1, logged(resolver, audio, "media/audio/android", 18));
        assertEquals(1, logged(resolver, video, "media/video/android", 18));
        // A path under a dot directory is left out of the crawl.
        assertEquals(0, logged(resolver, hidden, "file/file/android", 18));
        // The list is copied before streaming because the monitor's threads may still broadcast
        // while it is read.
        assertTrue(List.copyOf(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> "com.welrerio.filemanager.DATA_CHANGE".equals(i.getAction())));
        // the declaration is written to the priority and plugin tables
        for (Uri table : new Uri[] {MonitorProvider.MONITOR_PRIORITY_URI, MonitorProvider.MONITOR_PLUGIN_URI}) {
            assertEquals(1, Host.count(resolver, table, "urivalue = ? AND mime = ?",
                    "content://media/external/images/media", "media/image/android"));
        }

        // without a recrawl only changes are logged: the new file, not the known ones
        resolver.delete(MonitorProvider.MONITOR_CHGLOG_URI, null, null);
        // Enabling again while already on, with no recrawl, must log only what changes from here
        // on.
        sdIndex(app, true, false);
        Uri added = addFile(resolver, "file", "/sdcard/f.txt");
        Host.await("the change pass", 30, () -> logged(resolver, added, "file/file/android", 18) == 1);
        assertEquals(0, logged(resolver, file, "file/file/android", 18));

        // Turning indexing off takes the logged rows of these sources away, so the count falls
        // back to 0.
        sdIndex(app, false, true);
        Host.await("the removal", 10, () -> logged(resolver, added, "file/file/android", 18) == 0);
    }
}
