/*
 * Shows the file manager's settings screen from an XML preference resource and wires each entry to
 * its action when the activity is created. The checkbox listeners start or stop an internal search
 * service, copy the hidden-file choice to a second preference key, and ask for confirmation before
 * the PPM unrar option stays on. The rate, share and feedback entries start other activities, and
 * rate and share report through one lazily made toast. The upgrade entry posts a delayed message
 * to mHandler, which opens a progress dialog and starts UpgradeTest with that same handler. The
 * other message cases then replace the progress dialog with a result dialog or a toast.
 */
package com.welrerio.filemanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.welrerio.filemanager.upgrade.UpgradeTest;
import com.welrerio.filemanager.util.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FileManagerSettings extends PreferenceActivity {
    public static final String PREF_SEARCH_ENABLED = "pref_search_enabled";
    public static final String ENABLE_SHOW_HIDDENFILE = "enable_show_hiddenfile";
    public static final String ENABLE_UNRAR_PPMFILE = "enable_unrar_ppm_file";
    public static final String ENABLE_DISPLAY_FILESIZE = "enable_display_file_size";
    private static final String KEY_UPGRADE_VIEW = "upgrade_key";
    private static final String KEY_SHARE = "share";
    private static final String KEY_RATE = "rate";
    private static final String KEY_FEEDBACK = "feedback";
    private PreferenceScreen mPrefUpgrade;
    CheckBoxPreference mPrefSearchEnable;
    CheckBoxPreference mShowHiddenfileEnable;
    CheckBoxPreference mUnrarPpmfileEnable;
    CheckBoxPreference mDisplaySizeEnable;
    private PreferenceScreen mRate;
    private PreferenceScreen mShare;
    private PreferenceScreen mFeedback;
    private Toast mToast;
    public static boolean isTest=false;
    private Context mContext;
    private ProgressDialog mUpdateSwPD;
    /**
     * Dialog id used with showDialog and removeDialog; onCreateDialog builds the progress dialog
     * only for this id.
     */
    private static final int PROGRESS_DIALOG_UPDATE_SW = 10;
    /**
     * Message codes matched in mHandler.handleMessage; only MSG_START_UPGRADE is posted from this
     * class, by the upgrade entry.
     */
    public static final int MSG_SHOW_DIALOG_UPGRADE = 0;
    public static final int MSG_START_UPGRADE = 1;
    public static final int MSG_ERROR_REMOVE_UPGRADE_PD = 2;
    public static final int MSG_LATEST_REMOVE_UPGRADE_PD = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.filemanager_settings);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true);
            setTitle(R.string.fm_options_settings);
        }
        // mContext must be set before the init calls, because initSettingSearch passes it to
        // FileUtil.welrerioSearchInstalled; moving this line below them would pass null.
        mContext = this;
        initSettingSearch();
        initSettingUpgrade();
        initShare();
        initRate();
        initFeedback();
    }
    
    private void initRate() {
        mRate = (PreferenceScreen) findPreference(KEY_RATE);
        mRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The toast is made lazily and reused, so its text and duration are set to the
                // thanks again; it may still hold a message left from the share action or a
                // failed rate.
                if (mToast == null) {
                    mToast = Toast.makeText(FileManagerSettings.this, R.string.thanks_for_support,
                            Toast.LENGTH_SHORT);
                }
                mToast.setText(R.string.thanks_for_support);
                mToast.setDuration(Toast.LENGTH_SHORT);
                final Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    try {
                        intent.setData(Uri.parse(getString(R.string.download_filemanager_uri)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        mToast.setText(getString(R.string.no_find_google_play_and_browser));
                        mToast.setDuration(Toast.LENGTH_LONG);
                    }
                }
                // Reached in every branch, so the toast shows either the thanks text or the error
                // text set just above.
                mToast.show();
                MobclickAgent.onEvent(FileManagerSettings.this, "Rate");
                return true;
            }
        });
    }
    
    private void initShare() {
        mShare = (PreferenceScreen) findPreference(KEY_SHARE);
        mShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The shared text comes from formatting share_filemanager with the download URI as
                // its argument.
                final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_filemanager, getString(R.string.download_filemanager_uri)));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (mToast == null) {
                        mToast = Toast.makeText(FileManagerSettings.this, R.string.no_find_complete_action,
                                Toast.LENGTH_LONG);
                    }
                    mToast.setText(getString(R.string.no_find_complete_action));
                    mToast.setDuration(Toast.LENGTH_LONG);
                    mToast.show();
                }
                // The event is logged whether or not an activity was found for the send intent.
                MobclickAgent.onEvent(FileManagerSettings.this, "Share");
                return true;
            }
        });
    }
    
    private void initFeedback() {
        mFeedback = (PreferenceScreen) findPreference(KEY_FEEDBACK);
        mFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UMFeedbackService.openUmengFeedbackSDK(FileManagerSettings.this);
                return true;
            }
        });
    }

    private void initSettingUpgrade() {
        mPrefUpgrade = (PreferenceScreen) findPreference(KEY_UPGRADE_VIEW);
        String currentVersion = getResources().getString(R.string.upgrade_dialog_current_version);
        String packagename = this.getPackageName();
        // Starts empty, so if the package lookup fails the summary shows the current-version label
        // with nothing after it.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(packagename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPrefUpgrade.setSummary(currentVersion + versionName);
        mPrefUpgrade.setOnPreferenceClickListener (
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connManager.getActiveNetworkInfo();
                        // Without an available active network, only a toast is shown and no check
                        // is posted.
                        if (info != null && info.isAvailable()) {
                            // Removing any pending message first collapses quick repeat taps into
                            // one check: taps at 0 ms and 600 ms leave a single MSG_START_UPGRADE
                            // due at about 1600 ms.
                            mHandler.removeMessages(MSG_START_UPGRADE);
                            mHandler.sendEmptyMessageDelayed(MSG_START_UPGRADE, 1000);
                        } else {
                            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }
            );
    }

    private void initSettingSearch() {
        mPrefSearchEnable = (CheckBoxPreference) findPreference(PREF_SEARCH_ENABLED);
        mShowHiddenfileEnable = (CheckBoxPreference) findPreference(ENABLE_SHOW_HIDDENFILE);
        mUnrarPpmfileEnable = (CheckBoxPreference) findPreference(ENABLE_UNRAR_PPMFILE);
        // When the separate search app is installed, the search checkbox is removed from the
        // screen; the listener below is still attached to the removed preference.
        if (FileUtil.welrerioSearchInstalled(mContext)) {
            getPreferenceScreen().removePreference(mPrefSearchEnable);
        }
        mPrefSearchEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean searchEnabled = (Boolean) newValue;
                if (searchEnabled) {
                    FileUtil.startInternalSearchService(getBaseContext(), true);
                } else {
                    FileUtil.stopInternalSearchService(getBaseContext());
                }
                // Returning true lets the CheckBoxPreference store the new value under its own
                // key, next to the service being started or stopped.
                return true;
            }
        });
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mShowHiddenfileEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean showEnabled = (Boolean) newValue;
                SharedPreferences.Editor editor = preferences.edit();
                // The choice is also written under the separate key "showHiddenfile", with commit
                // writing it before the listener returns, in addition to the checkbox's own key.
                editor.putBoolean("showHiddenfile", showEnabled);
                editor.commit();
                return true;
            }
         });
        mUnrarPpmfileEnable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean unrarPpmfileEnable = (Boolean) newValue;
                // Only turning the option on shows the warning; because true is returned, the box
                // is already checked while the dialog is open, and Cancel unchecks it again.
                // Turning it off needs no confirmation.
                if(unrarPpmfileEnable) {
                    showPPMWarningDialog();
                }
                return true;
            }
          });
    }

    private void showPPMWarningDialog() {
        AlertDialog warningDialog = new AlertDialog.Builder(FileManagerSettings.this).create();
        warningDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        warningDialog.setTitle(R.string.enable_unrar_ppmfile_title);
        warningDialog.setMessage(getString(R.string.enable_unrar_ppmfile_warning));
        // Not cancelable, so the back key cannot close the dialog; the user must press OK or
        // Cancel, and that button decides the checkbox state.
        warningDialog.setCancelable(false);

        warningDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK keeps the checked state that the change listener already allowed.
                        mUnrarPpmfileEnable.setChecked(true);
                    }
                });

        warningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mUnrarPpmfileEnable.setChecked(false);
                        dialog.dismiss();
                    }
                });
        warningDialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null when the id is unknown or when the cached progress dialog is already
        // showing.
        ProgressDialog pd = null;
        switch (id) {
            case PROGRESS_DIALOG_UPDATE_SW:
                if (null == mUpdateSwPD) {
                    mUpdateSwPD = new ProgressDialog(this);
                    mUpdateSwPD.setTitle(R.string.wait_dialog_title);
                    mUpdateSwPD.setMessage(getString(R.string.wait_dialog_msg_sw));
                    mUpdateSwPD.setCancelable(false);
                }
                // mUpdateSwPD outlives removeDialog, so a later showDialog for this id reuses the
                // same object instead of building a new one.
                if (!mUpdateSwPD.isShowing()) {
                    pd = mUpdateSwPD;
                }
                break;
            default:
                break;
        }
        return pd;
    }
    /**
     * A Handler built without a Looper argument binds to the thread constructing the activity, so
     * handleMessage runs there and can create and remove dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_DIALOG_UPGRADE:
                // The progress dialog is removed before the result dialog is built, so the two
                // never show together.
                removeDialog(PROGRESS_DIALOG_UPDATE_SW);
                Bundle data = msg.getData();
                // Bundle.getInt and getLong return 0 for a missing key, so absent version or size
                // data shows as 0.
                final int curVersion = data.getInt("cur_version");
                final int latestVersion = data.getInt("latest_version");
                long size = data.getLong("size");
                // The size in bytes becomes megabytes, floored to at most two decimals: 1,500,000
                // bytes gives 1.4305… and shows as "1.43MB".
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2); 
                df.setGroupingSize(0); 
                df.setRoundingMode(RoundingMode.FLOOR);
                String sizeStr = df.format(size/(1024*1024.0f))+"MB";
                final String url = data.getString("url");
                final String note = data.getString("release_note");
                
                Resources res = getResources();
                String msgUpgrade = res.getString(R.string.upgrade_dialog_msg);
                String strCurVersion = res.getString(R.string.upgrade_dialog_current_version);
                String strLatestVersion = res.getString(R.string.upgrade_dialog_latest_version);
                String strFileSize = res.getString(R.string.upgrade_dialog_file_size);
                String strUpdateChgs = res.getString(R.string.upgrade_dialog_update_changes);
                new AlertDialog.Builder(FileManagerSettings.this).setTitle(R.string.upgrade_dialog_title)
                .setMessage(msgUpgrade + "\r\n\r\n" +
                        strCurVersion + curVersion + "\r\n" +
                        strLatestVersion + latestVersion +"\r\n" +
                        strFileSize + sizeStr + "\r\n" +
                        strUpdateChgs + "\r\n" + note).setPositiveButton(R.string.upgrade_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The positive button opens the url from the message data with
                                // ACTION_VIEW.
                                Uri uri = Uri.parse(url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        }).setNegativeButton(R.string.upgrade_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss(); 
                            }
                        }).show();
                break;
            case MSG_START_UPGRADE:
                // The progress dialog is shown before UpgradeTest starts. UpgradeTest receives
                // mHandler, and the SHOW_DIALOG, ERROR and LATEST cases each remove this dialog.
                showDialog(PROGRESS_DIALOG_UPDATE_SW);
                new UpgradeTest(FileManagerSettings.this, mHandler).start();
                break;
            case MSG_ERROR_REMOVE_UPGRADE_PD:
                removeDialog(PROGRESS_DIALOG_UPDATE_SW);
                Toast.makeText(mContext, R.string.check_update_error, Toast.LENGTH_SHORT).show();
                break;
            case MSG_LATEST_REMOVE_UPGRADE_PD:
                removeDialog(PROGRESS_DIALOG_UPDATE_SW);
                Toast.makeText(mContext, R.string.no_update, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
