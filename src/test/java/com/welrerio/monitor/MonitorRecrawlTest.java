package com.welrerio.monitor;

import static com.welrerio.monitor.MonitorSdIndexTest.addFile;
import static com.welrerio.monitor.MonitorSdIndexTest.logged;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.welrerio.Host;
import com.welrerio.search.core.IndexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorRecrawlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Sends the recrawl broadcast with one extra that names the target, either a source uri or a
     * mime.
     */
    private void recrawl(String extra, String value) {
        app.sendBroadcast(new Intent(MonitorReceiver.RECRAWL_INTENT).putExtra(extra, value));
    }

    @Test
    public void recrawlLogsAMonitoredSourceAgainAndLeavesOthersAlone() throws Exception {
        Host.registerDataProviders();
        Uri image = addFile(resolver, "images/media", "/sdcard/DCIM/a.jpg");
        Uri file = addFile(resolver, "file", "/sdcard/d.txt");
        MonitorSdIndexTest.sdIndex(app, true, true);
        Host.await("the crawl", 30, () -> logged(resolver, file, "file/file/android", 18) == 1);
        // Clearing the log here means every row counted below was written by the recrawls, not by
        // the first crawl.
        resolver.delete(MonitorProvider.MONITOR_CHGLOG_URI, null, null);

        // a uri that is not monitored is not touched, even its stale rows stay
        ContentValues stale = new ContentValues();
        stale.put("urivalue", "content://sms");
        stale.put("mime", "message/sms/android");
        stale.put("resourceid", "content://sms/1");
        stale.put("action", 18);
        stale.put("priority", 1);
        stale.put("internal", 1);
        resolver.insert(MonitorProvider.MONITOR_CHGLOG_URI, stale);
        // The unmonitored uri is sent first, yet its stale row must still be there once the image
        // recrawl has finished.
        recrawl(MonitorReceiver.URI, "content://sms");
        recrawl(MonitorReceiver.URI, "content://media/external/images/media");
        Host.await("the image recrawl", 30, () -> logged(resolver, image, "media/image/android", 18) == 1);
        // A recrawl by uri stays within that source, so the plain file is not logged again.
        assertEquals(0, logged(resolver, file, "file/file/android", 18));
        assertEquals(1, Host.count(resolver, MonitorProvider.MONITOR_CHGLOG_URI, "urivalue = ?", "content://sms"));

        // the search side asks for a rebuild of all
        // (the monitor's threads broadcast too: the intent is taken as it is sent)
        Intent[] sent = new Intent[1];
        IndexUtil.sendRebuildIntent(MonitorReceiver.RAM, new ContextWrapper(app) {
            @Override
            public void sendBroadcast(Intent intent) {
                sent[0] = intent;
                super.sendBroadcast(intent);
            }
        });
        // The rebuild intent is addressed to this app's own package.
        assertEquals(app.getPackageName(), sent[0].getComponent().getPackageName());
        Host.await("the recrawl of all", 30, () -> logged(resolver, file, "file/file/android", 18) == 1);

        // a message mime clears the message change log of SMS and MMS
        for (String id : new String[] {"content://sms/3", "content://mms/4"}) {
            ContentValues values = new ContentValues();
            values.put("resourceid", id);
            values.put("action", 18);
            resolver.insert(MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI, values);
        }
        // Only the SMS mime is sent, yet the wait needs the MMS row gone as well.
        recrawl(MonitorReceiver.MIME, "message/sms/android");
        Host.await("the message log to clear", 10,
                () -> Host.count(resolver, MonitorProvider.MONITOR_MESSAGE_CHGLOG_URI, "action = ?", "18") == 0);
    }
}
