package com.welrerio.filemanager.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welrerio.filemanager.FileManagerSettings;
import com.welrerio.filemanager.R;
import com.welrerio.filemanager.util.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Asks the upgrade server for the latest version and sends the settings screen's handler the
 * answer. The server's address is the setting "upgrade_url", else the string resource.
 */
public class UpgradeTest extends Thread {
    private static final String TAG = "UpgradeTest";
    private static LogHelper Log = LogHelper.getLogger();
    private final Context mContext;
    private final Handler mHandler;

    public UpgradeTest(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        // The message starts as the error. It stays that way for any exception, a non-200 reply,
        // or a reply lacking version_code or url. The handler always gets exactly one message.
        Message msg = mHandler.obtainMessage(FileManagerSettings.MSG_ERROR_REMOVE_UPGRADE_PD);
        try {
            int curVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            String address = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("upgrade_url", mContext.getString(R.string.upgrade_url));
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            Properties reply = new Properties();
            try {
                // Any other status leaves reply empty, so both properties are null below.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    // The reply is in Properties form, key=value lines: version_code, url, and
                    // optionally size and release_note.
                    reply.load(in);
                    in.close();
                }
            } finally {
                // Runs even when load throws.
                connection.disconnect();
            }
            String latest = reply.getProperty("version_code");
            String url = reply.getProperty("url");
            if (latest != null && url != null) {
                // Text that is no number throws here; the catch keeps the error message.
                int latestVersion = Integer.parseInt(latest.trim());
                // An equal or lower version means this build is the latest.
                if (latestVersion > curVersion) {
                    Bundle data = new Bundle();
                    data.putInt("cur_version", curVersion);
                    data.putInt("latest_version", latestVersion);
                    // A missing size is 0.
                    data.putLong("size", Long.parseLong(reply.getProperty("size", "0").trim()));
                    data.putString("url", url.trim());
                    data.putString("release_note", reply.getProperty("release_note", ""));
                    msg.what = FileManagerSettings.MSG_SHOW_DIALOG_UPGRADE;
                    msg.setData(data);
                } else {
                    msg.what = FileManagerSettings.MSG_LATEST_REMOVE_UPGRADE_PD;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "upgrade check failed: " + e);
        }
        // Sent after the catch, so it goes out whether or not the check failed.
        mHandler.sendMessage(msg);
    }
}
