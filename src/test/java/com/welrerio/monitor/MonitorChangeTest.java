package com.welrerio.monitor;

import static com.welrerio.monitor.MonitorSdIndexTest.addFile;
import static com.welrerio.monitor.MonitorSdIndexTest.logged;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.welrerio.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void insertUpdateAndDeleteInAWatchedSourceAreLogged() throws Exception {
        Host.registerDataProviders();
        Uri kept = addFile(resolver, "images/media", "/sdcard/DCIM/a.jpg");
        Uri removed = addFile(resolver, "images/media", "/sdcard/DCIM/b.jpg");
        // The crawl logs rows that already exist, so "removed" appears before it is deleted.
        MonitorSdIndexTest.sdIndex(app, true, true);
        Host.await("the crawl", 30, () -> logged(resolver, removed, "media/image/android", 18) == 1);

        Uri added = addFile(resolver, "images/media", "/sdcard/DCIM/c.jpg");
        Host.await("the insert", 30, () -> logged(resolver, added, "media/image/android", 18) == 1);

        ContentValues values = new ContentValues();
        // Seconds, as the media store keeps dates.
        values.put("date_modified", 1700000500);
        resolver.update(kept, values, null, null);
        Host.await("the update", 30, () -> logged(resolver, kept, "media/image/android", 23) == 1);

        resolver.delete(removed, null, null);
        Host.await("the delete", 30, () -> logged(resolver, removed, "media/image/android", 9) == 1);

        // The lowest id is deleted when the app cursor is already past its end.
        resolver.delete(kept, null, null);
        Host.await("the last delete", 30, () -> logged(resolver, kept, "media/image/android", 9) == 1);

        // a change to another source stops the pass midway; it then goes on where it stopped
        List<Uri> batch = new ArrayList<Uri>();
        // 30 inserts give a pass long enough to be cut by the audio insert below.
        for (int i = 0; i < 30; i++) {
            batch.add(addFile(resolver, "images/media", "/sdcard/DCIM/n" + i + ".jpg"));
        }
        Host.await("the first of the batch", 30, () -> logged(resolver, batch.get(29), "media/image/android", 18) == 1);
        addFile(resolver, "audio/media", "/sdcard/Music/m.mp3");
        // Every row of the batch must end up logged exactly once, none twice and none lost.
        Host.await("the rest of the batch", 60, () -> batch.stream()
                .allMatch(uri -> logged(resolver, uri, "media/image/android", 18) == 1));
    }
}
