package com.welrerio.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.welrerio.Host;
import com.welrerio.monitor.MonitorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FileManagerSettings screen;

    @Before
    public void checkActivities() {
        // startActivity fails, as on a phone, when no app takes the intent
        shadowOf(app).checkActivities(true);
    }

    private FileManagerSettings open() {
        screen = Robolectric.setupActivity(FileManagerSettings.class);
        return screen;
    }

    private void tap(String key) {
        Host.tap(screen, key);
    }

    /**
     * Registers a handler so startActivity finds an app for the intent. With no data, the intent
     * is matched by the type "text/plain", as a send intent is.
     */
    private void handle(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        } else {
            intent.setType("text/plain");
        }
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void theScreenShowsItsOptionsAndTheInstalledVersion() {
        open();
        // "1.0" is the version name of the test build.
        assertEquals("Current version: 1.0", screen.findPreference("upgrade_key").getSummary().toString());
        for (String key : new String[] {"pref_search_enabled", "enable_show_hiddenfile", "enable_unrar_ppm_file",
                "share", "rate", "feedback"}) {
            assertTrue(key, screen.findPreference(key).getTitle().length() > 0);
        }
    }

    @Test
    public void tickingSearchStartsTheMonitorOnTheFileSourcesAndUntickingStopsIt() throws Exception {
        Host.registerDataProviders();
        ContentValues values = new ContentValues();
        values.put("_data", "/sdcard/a.txt");
        values.put("_size", 1);
        // Media store dates are seconds.
        values.put("date_modified", 1700000000);
        Uri file = app.getContentResolver().insert(Uri.parse("content://media/external/file"), values);
        open();
        tap("pref_search_enabled");
        // Ticking search crawls the file source, which logs the inserted row once. Unticking must
        // remove that row from the change log.
        Host.await("the file source crawled", 30, () -> logged(file) == 1);
        tap("pref_search_enabled");
        Host.await("the file source removed", 30, () -> logged(file) == 0);
    }

    private int logged(Uri resource) {
        return Host.count(app.getContentResolver(), MonitorProvider.MONITOR_CHGLOG_URI, "resourceid = ?",
                resource.toString());
    }

    @Test
    public void searchIsLeftToTheSeparateSearchAppWhenItIsInstalled() {
        PackageInfo search = new PackageInfo();
        search.packageName = "com.welrerio.search";
        // Only the presence of the package is needed for the option to be hidden.
        shadowOf(app.getPackageManager()).installPackage(search);
        open();
        assertNull(screen.findPreference("pref_search_enabled"));
    }

    @Test
    public void showHiddenFilesIsStoredUnderBothKeys() {
        open();
        tap("enable_show_hiddenfile");
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_show_hiddenfile", false));
        // One tap must write the same value under both keys.
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showHiddenfile", false));
    }

    @Test
    public void ppmUnrarAsksFirstAndCancelUnticksIt() {
        open();
        CheckBoxPreference ppm = (CheckBoxPreference) screen.findPreference("enable_unrar_ppm_file");
        tap("enable_unrar_ppm_file");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.enable_unrar_ppmfile_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ppm.isChecked());
        // The first tap unticks and the second ticks again. The latest dialog is then the warning
        // raised by the second tap.
        tap("enable_unrar_ppm_file");
        tap("enable_unrar_ppm_file");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(false, ppm.isChecked());
        // Cancel must also store false, not only untick the box.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_unrar_ppm_file", true));
    }

    @Test
    public void rateOpensTheStoreElseTheDownloadPageElseSaysNeitherWasFound() {
        open();
        tap("rate");
        assertEquals(app.getString(R.string.no_find_google_play_and_browser), ShadowToast.getTextOfLatestToast());
        handle(Intent.ACTION_VIEW, app.getString(R.string.download_filemanager_uri));
        tap("rate");
        assertEquals(app.getString(R.string.download_filemanager_uri),
                shadowOf(screen).getNextStartedActivity().getDataString());
        handle(Intent.ACTION_VIEW, "market://details?id=com.welrerio.filemanager");
        tap("rate");
        assertEquals("market://details?id=com.welrerio.filemanager", shadowOf(screen).getNextStartedActivity().getDataString());
        // The thanks toast is shown only after the store opens.
        assertEquals(app.getString(R.string.thanks_for_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheDownloadLinkOrSaysNoAppCanTakeIt() {
        open();
        tap("share");
        assertEquals(app.getString(R.string.no_find_complete_action), ShadowToast.getTextOfLatestToast());
        handle(Intent.ACTION_SEND, null);
        tap("share");
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains(app.getString(R.string.download_filemanager_uri)));
    }

    @Test
    public void feedbackOpensTheFeedbackService() {
        open();
        tap("feedback");
        // Exactly one log line under this tag, so a second open would fail the test.
        assertEquals(1, ShadowLog.getLogsForTag("UMFeedbackService").size());
    }

    @Test
    public void theFileSearchRefusesAQueryWithoutTermAndUnknownUris() {
        // Calls the provider itself so its IllegalArgumentException is caught here. A query with
        // null selection args has no search term.
        ContentProvider provider = app.getContentResolver()
                .acquireContentProviderClient(SearchProvider.AUTHORITY).getLocalContentProvider();
        Uri unknown = Uri.parse("content://" + SearchProvider.AUTHORITY + "/other");
        for (Runnable call : new Runnable[] {
                () -> provider.query(SearchProvider.CONTENT_URI, null, null, null, null),
                () -> provider.getType(unknown),
                () -> provider.query(unknown, null, null, new String[] {"a"}, null)}) {
            try {
                call.run();
                // AssertionError is not an IllegalArgumentException, so it passes the catch and
                // fails the test.
                throw new AssertionError("not refused");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
