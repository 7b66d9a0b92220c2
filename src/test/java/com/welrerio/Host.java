package com.welrerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.welrerio.monitor.MonitorUtil;

import host.AndroidDataProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a run under Robolectric: Android's data providers and the storage figures, and
 * waiting for the app's own threads.
 */
public final class Host {
    /**
     * The search engine keeps its data at this absolute path, outside any per-test folder, so a
     * run can find data from an earlier one.
     */
    public static final String APP_DATA = "/data/data/com.welrerio.filemanager";
    public static final Uri SEARCH = Uri.parse("content://filemanager_search");

    private Host() {
    }

    /** Registers the stand-in for Android's data providers under their authorities. */
    public static AndroidDataProvider registerDataProviders() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AndroidDataProvider.AUTHORITIES;
        // Registered under AndroidDataProvider.AUTHORITIES and returned so a test can fill it.
        return Robolectric.buildContentProvider(AndroidDataProvider.class).create(info).get();
    }

    /** Clears what an earlier run of the search engine left in its absolute folder. */
    public static void clearAppData() {
        MonitorUtil.delete(new File(APP_DATA));
    }

    /** The number of rows the query gives. */
    public static int count(ContentResolver resolver, Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** The rows the app's search engine gives for the query, each as its cursor hands it on. */
    public static List<Bundle> rows(ContentResolver resolver, String query) {
        // The query is encoded into one path segment, so spaces and slashes reach the engine as
        // typed.
        Cursor c = resolver.query(Uri.withAppendedPath(SEARCH, Uri.encode(query)), null, null, null, null);
        List<Bundle> rows = new ArrayList<Bundle>();
        while (c.moveToNext()) {
            // respond hands the Bundle to the cursor at its current row, and each row's reply is
            // kept.
            rows.add(c.respond(new Bundle()));
        }
        c.close();
        return rows;
    }

    /** The given field of each row the search engine gives for the query, in order. */
    public static List<String> found(ContentResolver resolver, String query, String field) {
        List<String> values = new ArrayList<String>();
        for (Bundle row : rows(resolver, query)) {
            values.add(row.getString(field));
        }
        return values;
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    public static void createProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        // Acquiring a client makes the resolver create the provider; the client itself is closed
        // at once.
        for (ProviderInfo provider : info.providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Gives StatFs the figures of the file system that holds path. */
    public static void registerStorage(String path) {
        File file = new File(path);
        // StatFs counts 4096-byte blocks as int. 64 GiB free gives 16777216 blocks, and int holds
        // up to about 8 TiB.
        ShadowStatFs.registerStats(path, (int) (file.getTotalSpace() / 4096),
                (int) (file.getFreeSpace() / 4096), (int) (file.getUsableSpace() / 4096));
    }

    /** Taps the option as a user does, through the screen's list. */
    public static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the preference; every matching row is clicked.
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs what the click posted before the test goes on.
        idle();
    }

    /** Waits until an operation shows a dialog other than its progress, or ends; gives the last dialog. */
    public static Dialog awaitDialogOrEnd() throws Exception {
        // Gives the operation up to 600 seconds.
        await("the operation", 600, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // && binds before ||. The condition holds when the latest dialog is shown and is not a
            // progress dialog, or when no progress dialog is showing any more, which means the
            // task has ended.
            return latest.isShowing() && !(latest instanceof ProgressDialog) || ShadowDialog.getShownDialogs()
                    .stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's work, its clock going with real time, until the condition holds. */
    public static void await(String what, long seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (true) {
            // Each turn moves the looper clock 100 ms and runs what has come due. With the sleep
            // below, delayed posts fire about when they would in real time. Work the app's threads
            // post runs only here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }
}
