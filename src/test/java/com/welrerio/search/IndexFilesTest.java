package com.welrerio.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.Host;
import com.welrerio.monitor.MonitorProvider;
import com.welrerio.monitor.MonitorReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Files added to the media store reach the index through the monitor. */
@RunWith(RobolectricTestRunner.class)
public class IndexFilesTest {
    /**
     * Runs once for the class, so the index and change log start empty. The wait below treats an
     * empty log as done.
     */
    @BeforeClass
    public static void clear() {
        Host.clearAppData();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * With create false, only the store row exists and the path points at no file.
     */
    private Uri addFile(String collection, File file, boolean create) throws Exception {
        if (create) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", 100);
        values.put("date_modified", 1700000000);
        values.put("format", 12288);
        values.put("artist", "");
        values.put("album", "");
        return resolver.insert(Uri.parse("content://media/external/" + collection), values);
    }

    private List<String> found(String query) {
        return Host.found(resolver, query, "resource_id");
    }

    @Test
    public void filesOfTheFourSourcesAreIndexedAndAMissingFileIsNot() throws Exception {
        Host.createProviders(app);
        Host.registerDataProviders();
        Host.registerStorage("/data");
        File dir = new File("target/sdcard");
        Uri image = addFile("images/media", new File(dir, "DCIM/harbor.jpg"), true);
        Uri audio = addFile("audio/media", new File(dir, "Music/harbor.mp3"), true);
        Uri video = addFile("video/media", new File(dir, "Movies/harbor.mp4"), true);
        Uri file = addFile("file", new File(dir, "harbor.txt"), true);
        // This one has a store row but no file on disk, so it must not reach the index.
        addFile("file", new File(dir, "harbor-gone.txt"), false);

        // No recrawl extra is given, yet the files already in the store must still reach the
        // index.
        app.sendBroadcast(new Intent(MonitorReceiver.ACTION_ENABLE_SD_INDEX)
                .putExtra(MonitorReceiver.EXTRA_ENABLE_SD_INDEX, true));
        // The wait ends only when four items match and the change log is empty. The missing file's
        // row must have been taken, and still not indexed.
        Host.await("the files in the index", 120, () -> found("harbor").size() == 4
                && Host.count(resolver, MonitorProvider.MONITOR_CHGLOG_URI, null) == 0);
        assertEquals(Arrays.asList(image.toString()), found("type:image harbor"));
        assertEquals(Arrays.asList(audio.toString()), found("type:audio harbor"));
        assertEquals(Arrays.asList(video.toString()), found("type:video harbor"));
        assertEquals(Arrays.asList(file.toString()), found("type:file harbor"));
    }
}
