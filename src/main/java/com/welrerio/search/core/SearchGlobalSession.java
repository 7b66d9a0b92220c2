/*
 * Starts the search engine once per process and keeps the Context and ContentResolver in static
 * fields for the other classes to use. init does the synchronous setup in a fixed order: it stores
 * the context, listens for screen on/off, and installs the logger, preferences and large-data
 * manager. It then initializes extractors, registers built-in types, and checks the ram index
 * version, wiping the index when needed. The rest runs on a background thread after a fixed delay,
 * and waitInitCompleted blocks until that thread ends.
 */
package com.welrerio.search.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.welrerio.search.core.extractors.ContentSystem;
import com.welrerio.search.core.extractors.Extractors;
import com.welrerio.search.core.extractors.SearchIndexThread;
import com.welrerio.search.util.IOUtil;
import com.welrerio.search.util.LoadSleepStrategy;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.SearchLogger;
import com.welrerio.search.util.SearchSystem;
import com.welrerio.search.util.SearchType;
import com.welrerio.search.util.SearchUtil;
import com.welrerio.search.util.SleepStrategyFactory;
import com.welrerio.search.util.TimeWatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hold the {@link ContentResolver} instance, so we can use
 * {@link android.content.ContentProvider} easily in other class.
 * 
 */
public class SearchGlobalSession {
    /**
     * Unused.
     */
    private static final int DONT_KILL_APP = 1;
    private static final int COMPONENT_ENABLED_STATE_DISABLED = 2;
    private static final int BACKGROUND_INIT_FIXED_DELAY = 3000;
    /**
     * Index format number compared with the value stored under INDEX_VERSION. Changing it makes
     * the next start wipe the ram index, request a rebuild and broadcast a restart.
     */
    private static final int mVersion = 1;
    private static final String INDEX_VERSION = "Index_version";
    /**
     * getAndSet flips the flag atomically, so init's body runs at most once even when two threads
     * call it together.
     */
    private static AtomicBoolean _isInit = new AtomicBoolean(false);
    private static Thread _initBackgroundThread;

    public static ContentResolver currentResolver;
    public static Context currentContext;

    private SearchGlobalSession() {
    }

    private static void initCategoryBoost() {
        MimeBoostTable.add(BuiltinMimeBoostFactors.MIME_BOOST_FACTORS);
    }

    public static void init(final Context context) {
        if (!_isInit.getAndSet(true)) {
            TimeWatcher watcher = TimeWatcher.getInstance();
            
            // Stored first because initPreferences, initLargeDataItemManager and chkIndexVersion
            // all read currentContext.
            currentContext = context;
            currentResolver = context.getContentResolver();
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new ScreenStateReceiver(), screenFilter);
            
            initLogger();
            initPreferences();
            initLargeDataItemManager();
            Extractors.init(context);
            registerBuiltinType();
            checkVersion("/data/data/com.welrerio.filemanager/ram");
            startInitInBackground(context);

            watcher.show(SearchGlobalSession.class, "AndroidGlobalSession#init finished in ");
        }
    }

    private static void checkVersion(String searchDir) {
        Version.checkAndFixVersion(searchDir);
        chkIndexVersion();
    }

    private static void chkIndexVersion() {
        String prefFile = "search_preference";
        SharedPreferences preferences = currentContext.getSharedPreferences(
                prefFile, Context.MODE_PRIVATE);
        // A missing key reads as 1, which equals mVersion, so a first start with no stored value
        // wipes nothing.
        int ver = preferences.getInt(INDEX_VERSION, 1);
        if (ver != mVersion) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(INDEX_VERSION, mVersion);
            editor.commit();
            IOUtil.deleteFilesInDir("/data/data/com.welrerio.filemanager/ram");
            IndexUtil.sendRebuildIntent("ram", currentContext);
            // SearchReceiver handles this action by calling System.exit(0), which ends the process
            // after the rebuild request is sent.
            currentContext.sendBroadcast(new Intent("com.welrerio.filemanager.RESTART"));
        }
    }

    private static void startInitInBackground(final Context context) {
        _initBackgroundThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // If the thread is interrupted during this sleep, the exception is swallowed
                    // and the whole background half of init is skipped.
                    Thread.sleep(BACKGROUND_INIT_FIXED_DELAY);
                    initInBackground(context);
                } catch (InterruptedException e) {
                }
            }
        });

        _initBackgroundThread.start();
    }

    /**
     * Requires init to have run, since the thread field is assigned only there. An interrupt of
     * the waiting thread ends the wait early, before background init may be done.
     */
    public static void waitInitCompleted() {
        try {
            _initBackgroundThread.join();
        } catch (InterruptedException e) {
        }
    }

    private static void initInBackground(Context context) {
        initCategoryBoost();
        initSleepStrategy();

        startDataQueueExecutor();
    }

    private static void initPreferences() {
        SearchPreferenceManager.init(currentContext);
    }

    private static void initLargeDataItemManager() {
        LargeDataItemManager.init(currentContext);
    }

    private static void initSleepStrategy() {
        SleepStrategyFactory.setDefaultSleepStrategy(new LoadSleepStrategy());
    }

    /**
     * Starts the shared index thread at minimum priority; it is reached only through init's
     * once-only guard, so start is not called twice.
     */
    private static void startDataQueueExecutor() {
        SearchIndexThread indexThread = SearchIndexThread.getInstance();
        indexThread.setName("SearchIndexThread");
        indexThread.setPriority(Thread.MIN_PRIORITY);
        indexThread.start();
    }

    public static void initLogger() {
        LoggerFactory.setLogger(new SearchLogger());
    }

    /**
     * For each built-in type, its mime string keys up to three registries: the URI-to-mime map
     * when the type has a URI, the mime manager always, and the extractor manager when it has an
     * extractor.
     */
    public static void registerBuiltinType() {
        for (SearchType type : SearchBuiltinTypes.builtInTypes()) {
            if (type.uri != null) {
                String uriString = type.uri.toString();
                SearchSystem.URI_MIME_MANAGER.register(uriString, type.mime.mime);
            }

            SearchSystem.MIME_MANAGER.register(type.mime.mime, type.mime);
            if (type.extractor != null) {
                ContentSystem.EXTRACTOR_MANAGER.register(type.mime.mime, type.extractor);
            }
        }
    }

    public static void initDynamicLibrary() {
        File dir = currentContext.getDir("lib", 0);
        final String libName;
        // Picks the x86 asset when SearchUtil.get for the ro.product.cpu.abi key equals x86
        // ignoring case, otherwise the arm asset. Either one is written under the same file name
        // in the private lib directory.
        if ("x86".equalsIgnoreCase(SearchUtil.get("ro.product.cpu.abi", ""))) {
            libName = "libimdict-jni-x86.so";
        } else {
            libName = "libimdict-jni-arm.so";
        }
        final File file = new File(dir, "libimdict-jni.so");
        // The copy runs only while the target file is absent, so an existing file is never
        // replaced.
        if (!file.exists()) {
            try {
                // The empty file is created before copying and deleted again when the copy fails,
                // so a later call tries again.
                file.createNewFile();
                InputStream is = currentContext.getAssets().open(libName);
                SearchUtil.copyToFile(is, file);
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            }
        }
    }
}
