package com.welrerio.search;

import static com.welrerio.Host.SEARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.Host;
import com.welrerio.monitor.MonitorProvider;
import com.welrerio.search.core.ScreenStateReceiver;
import com.welrerio.search.core.SearchReceiver;
import com.welrerio.search.core.extractors.SearchIndexThread;
import com.welrerio.search.util.DiskSpaceHandler;
import com.welrerio.search.util.LoadSleepStrategy;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchReceiverTest {

    /**
     * Runs once for the class rather than per test, so the tests share any app data and static
     * state (the handler, mStart, mScreenOn) that earlier tests leave behind.
     */
    @BeforeClass
    public static void clear() {
        Host.clearAppData();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This waits with a condition that is always true, so it checks nothing about the broadcast's
     * effect; each test checks that itself.
     */
    private void broadcast(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        Host.await(action, 1, () -> true);
    }

    /**
     * The word goes in as the last path segment of the search URI, with no selection.
     */
    private int found(String word) {
        return Host.count(app.getContentResolver(), Uri.withAppendedPath(SEARCH, word), null);
    }

    @Test
    public void storageLowStopsAndStorageOkResumesTheIndex() throws Exception {
        Host.registerStorage("/data");
        broadcast(Intent.ACTION_DEVICE_STORAGE_LOW);
        Host.await("storage low", 10, () -> !DiskSpaceHandler.INSTANCE.isSpaceLeft());
        assertEquals(true, DiskSpaceHandler.INSTANCE.checkIfStorageLimitMeet());
        broadcast(Intent.ACTION_DEVICE_STORAGE_OK);
        Host.await("storage ok", 10, () -> DiskSpaceHandler.INSTANCE.isSpaceLeft());
    }

    @Test
    public void aBatchOrASearchKeepsTheIndexQuietUntilItEnds() throws Exception {
        // mStart is private, so it is read by reflection, and get(null) needs it to stay static;
        // renaming it breaks this test only at run time.
        Field start = LoadSleepStrategy.class.getDeclaredField("mStart");
        start.setAccessible(true);
        broadcast(SearchReceiver.BATCH_DATA_ACTION_BEGIN);
        // mStart must stay nonzero from the begin broadcast until the stop broadcast sets it back
        // to 0.
        assertNotEquals(0L, start.get(null));
        broadcast("com.welrerio.action.STOP_SEARCH");
        assertEquals(0L, start.get(null));
    }

    @Test
    public void theIndexThreadFollowsTheScreenAndDataChangeWakesIt() throws Exception {
        Host.createProviders(app);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(false, ScreenStateReceiver.mScreenOn);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(true, ScreenStateReceiver.mScreenOn);
        Host.registerDataProviders();
        Host.registerStorage("/data");
        // The thread must be idle and blocked before the change arrives, so that the change, not
        // startup work, is what makes it index the note.
        Host.await("the index thread to pause", 60, () -> SearchIndexThread.getExistInstance() != null
                && SearchIndexThread.getExistInstance().getState() == Thread.State.WAITING);
        ContentValues note = new ContentValues();
        note.put("title", "quince");
        note.put("note", "");
        note.put("modified", 1700000000000L);
        Uri resource = app.getContentResolver().insert(Uri.parse("content://com.welrerio.provider.NotePad/notes"), note);
        ContentValues row = new ContentValues();
        row.put("urivalue", "content://com.welrerio.provider.NotePad/notes");
        row.put("mime", "notes/android");
        row.put("resourceid", resource.toString());
        row.put("action", 18);
        row.put("priority", 1);
        row.put("internal", 1);
        // This change-log row points at the note inserted above by its URI and resource id, and
        // the broadcast below announces it.
        app.getContentResolver().insert(MonitorProvider.MONITOR_CHGLOG_URI, row);
        broadcast("com.welrerio.filemanager.DATA_CHANGE");
        Host.await("the index thread to take the change", 60, () -> found("quince") == 1);
    }
}
