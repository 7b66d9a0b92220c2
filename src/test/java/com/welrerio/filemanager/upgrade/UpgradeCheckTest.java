package com.welrerio.filemanager.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrerio.Host;
import com.welrerio.filemanager.FileManagerSettings;
import com.welrerio.filemanager.R;

import host.UpgradeServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpgradeServer server;
    private FileManagerSettings screen;

    @Before
    public void start() throws Exception {
        server = new UpgradeServer();
        // The app asks the local server, and this must be set before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("upgrade_url", server.url()).commit();
        screen = Robolectric.setupActivity(FileManagerSettings.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps "check for updates" and waits for the answer on the screen: a toast or a dialog. */
    private void check() throws Exception {
        Host.tap(screen, "upgrade_key");
        // ProgressDialog is an AlertDialog too, so the progress shown during the check does not
        // count as the answer.
        Host.await("the answer", 20, () -> ShadowToast.shownToastCount() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    @Test
    public void aNewerVersionIsOfferedWithItsSizeAndNote() throws Exception {
        // 5767168 bytes is 5.5 × 1048576, shown as "5.5MB".
        server.reply(200, "version_code=2\nsize=5767168\nurl=http://localhost/fm.apk\nrelease_note=Faster search\n");
        check();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Lines of the message are separated by "\r\n".
        assertTrue(message, message.contains("Current version: 1\r\nLatest version: 2\r\nSize: 5.5MB"));
        assertTrue(message, message.endsWith("Faster search"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://localhost/fm.apk", opened.getDataString());
    }

    @Test
    public void theSameVersionIsTheLatest() throws Exception {
        // A version code equal to the installed one, 1, is not an update.
        server.reply(200, "version_code=1\nsize=1\nurl=http://localhost/fm.apk\n");
        check();
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorOrAReplyWithoutVersionIsAnError() throws Exception {
        server.reply(500, "");
        check();
        assertEquals(app.getString(R.string.check_update_error), ShadowToast.getTextOfLatestToast());
        // Without the resets, the second check would return at once on the first toast.
        ShadowToast.reset();
        ShadowDialog.reset();
        server.reply(200, "url=http://localhost/fm.apk\n");
        check();
        assertEquals(app.getString(R.string.check_update_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkNothingIsAsked() throws Exception {
        // With no active network there is nothing to ask the server.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check();
        // Idling two seconds lets any delayed dialog appear; none may, not even a progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
