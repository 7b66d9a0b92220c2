package com.welrerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.welrerio.filemanager.util.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. Options: -Dfiles=DIR puts the
 * files under DIR into the media store and turns search on; -Dquery=TEXT asks the file search;
 * -Drar=FILE opens a RAR archive with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceActivity screen;

    @Test
    public void start() throws Exception {
        // the host's part: the app's process starts, and Android's own providers are there
        Host.clearAppData();
        Host.createProviders(app);
        Host.registerDataProviders();
        Host.registerStorage("/data");

        // The launcher intent is resolved like a phone's home screen would. The cast makes the run
        // fail at once if the main activity is not a PreferenceActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        screen = (PreferenceActivity) Robolectric.buildActivity(activity(launcher), launcher).setup().get();
        printScreen();
        if (System.getProperty("files") != null) {
            // Made absolute so the "_data" paths put into the media store are full paths.
            putFiles(new File(System.getProperty("files")).getAbsoluteFile());
        }
        if (System.getProperty("query") != null) {
            search(System.getProperty("query"));
        }
        if (System.getProperty("rar") != null) {
            unrar(new File(System.getProperty("rar")).getAbsoluteFile());
        }
    }

    /** The activity Android opens for the intent. */
    private Class<? extends Activity> activity(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    private void printScreen() {
        System.out.println("== " + screen.getTitle());
        for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference option = screen.getPreferenceScreen().getPreference(i);
            String state = option instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) option).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(state + option.getTitle() + (option.getSummary() == null ? "" : " - " + option.getSummary()));
        }
    }

    private void putFiles(File dir) throws Exception {
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        int visible = 0;
        for (File file : files) {
            String mime = MediaFile.getMimeType(file.getName());
            // A name with no known type gives a null mime, an empty kind, and the "file"
            // collection. "image/png" gives the kind "image".
            String kind = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
            String collection = kind.equals("image") ? "images/media" : kind.equals("audio") ? "audio/media"
                    : kind.equals("video") ? "video/media" : "file";
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            // Only the last extension is dropped: "a.tar.gz" gets the title "a.tar", and "README"
            // stays as it is.
            values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put("_size", file.length());
            // Media store dates are seconds, while lastModified is milliseconds.
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("mime_type", mime);
            values.put("format", 0x3000);
            values.put("artist", "");
            values.put("album", "");
            app.getContentResolver().insert(Uri.parse("content://media/external/" + collection), values);
            // A path with a part starting with '.', such as "/data/.cache/a", is hidden and is not
            // counted toward what the index must reach.
            visible += file.getPath().contains("/.") ? 0 : 1;
        }
        System.out.println("== " + files.size() + " files put into the media store; search ticked");
        CheckBoxPreference search = (CheckBoxPreference) screen.findPreference("pref_search_enabled");
        // Host.tap toggles the box, so tapping an already ticked box would turn search off.
        if (search != null && !search.isChecked()) {
            Host.tap(screen, "pref_search_enabled");
        }
        final int expected = visible;
        // Waits until the index holds at least the visible files. It may hold more, since hidden
        // files are not excluded from it.
        Host.await("the index", 600, () -> indexed() >= expected);
        System.out.println("== " + indexed() + " files in the index");
    }

    /**
     * Any path that listFiles cannot list is taken as a file, so a missing start path is added as
     * one. An empty folder adds nothing.
     */
    private static void collect(File file, List<File> files) {
        File[] children = file.listFiles();
        if (children == null) {
            files.add(file);
        } else {
            for (File child : children) {
                collect(child, files);
            }
        }
    }

    private int indexed() {
        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(Host.SEARCH,
                Uri.encode("type:(image OR audio OR video OR file)")), null, null, null, null);
        // A null cursor counts as an empty index, so the wait keeps polling.
        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }

    private void search(String text) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.welrerio.filemanager.SearchProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, new String[] {text}, null);
        System.out.println("== " + c.getCount() + " found for \"" + text + "\"");
        while (c.moveToNext()) {
            // The icon column holds a resource id as a decimal string, printed here by its entry
            // name.
            String icon = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
            System.out.println(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " | "
                    + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)) + " | "
                    + app.getResources().getResourceEntryName(Integer.parseInt(icon)));
        }
        c.close();
    }

    private void unrar(File archive) throws Exception {
        File dir = archive.getParentFile();
        Host.registerStorage(dir.getPath());
        // Cut to a whole second, e.g. 1700000000789 becomes 1700000000000. A file whose timestamp
        // is stored to the second, written in the same second, then still counts as extracted.
        long started = System.currentTimeMillis() / 1000 * 1000;
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(archive), "application/x-rar-compressed");
        Robolectric.buildActivity(activity(view), view).setup();
        System.out.println("== " + archive + " opened");
        while (true) {
            Dialog latest = Host.awaitDialogOrEnd();
            // The loop stops once no dialog is showing or progress is shown. Every question before
            // that is answered yes.
            if (!latest.isShowing() || latest instanceof ProgressDialog) {
                break;
            }
            AlertDialog dialog = (AlertDialog) latest;
            System.out.println("? " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " -> yes");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            // The answered question must no longer be the latest alert dialog before the next
            // wait.
            ShadowAlertDialog.reset();
        }
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        // Files beside the archive count only if written after the start, so earlier files and the
        // archive itself are left out.
        files.removeIf(file -> file.lastModified() < started || file.equals(archive));
        System.out.println("== " + files.size() + " files extracted");
        for (File file : files) {
            System.out.println(file);
        }
    }
}
