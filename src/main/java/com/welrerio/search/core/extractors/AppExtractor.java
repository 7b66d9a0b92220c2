/*
 * Builds search data for an installed launchable app from a resource id of the form
 * "<package>/<activity>". It uses the PackageManager taken from Extractors.currentContext when the
 * extractor is constructed. extractApp gathers the label, size and timestamps into an App.
 * extractData copies these into indexed fields and adds a pinyin form of the name. Inserting is
 * not supported.
 */
package com.welrerio.search.core.extractors;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.welrerio.search.core.App;
import com.welrerio.search.core.SearchBuiltinMimes;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.PinYinUtil;

import java.io.File;
import java.util.List;

public class AppExtractor extends AbstractExtractor {
    /**
     * Created when the class loads, so Extractors.init must already have set currentContext, or
     * the constructor cannot get a PackageManager.
     */
    public static final AppExtractor INSTANCE = new AppExtractor();

    private PackageManager _packageManager;

    public AppExtractor() {
        _packageManager = Extractors.currentContext.getPackageManager();
    }

    @Override
    public SearchData extractData(String uriString) throws BaseSearchException {
        SearchData sd = new SearchData();
        App app = extractApp(uriString);
        sd.setAttribute("resource_id", app.id);
        sd.setAttribute("description", "Application");
        // Pinyin is added only for a non-empty label, because getApplicationName returns null when
        // no launcher activity resolves.
        sd.addField("name", app.applicationName, "content,word_content,title");
        sd.addField("package", app.packageName, "location");
        sd.setSize("size", app.size);
        if (!TextUtils.isEmpty(app.applicationName)) {
            String pinyin = PinYinUtil.getIndexPinyinContent(app.applicationName);
            sd.addField("pinyin_name", pinyin, "content");
        }
        sd.setLastModifiedTime("lastModified", app.lastModified);
        sd.setMime(SearchBuiltinMimes.APP.mime);
        return sd;
    }

    @Override
    public String insertData(SearchData data) {
        throw new UnsupportedOperationException();
    }

    private App extractApp(String uriString) throws BaseSearchException {
        try {
            // resource id has the form "<package>/<activity>"
            String[] values = uriString.split("/");
            App app = new App();
            app.packageName = values[0];
            String activity = values[1];
            app.applicationName = getApplicationName(app.packageName, activity);
            ApplicationInfo ai = _packageManager.getApplicationInfo(app.packageName, 0);
            app.id = uriString;
            File appData = new File(ai.sourceDir);
            // Size sums the lengths of sourceDir and dataDir. The data directory's modification
            // time replaces the APK's when it is non-zero; a value of 0 keeps the APK time.
            app.size = appData.length();
            app.lastModified = appData.lastModified();
            File dataDir = new File(ai.dataDir);
            app.size += dataDir.length();
            if (dataDir.lastModified() != 0)
                app.lastModified = dataDir.lastModified();
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaseSearchException(e);
        }
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent for that component and takes the first match's
     * label.
     */
    private String getApplicationName(String packageName, String activity) {
        String name = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(packageName, activity);
        List<ResolveInfo> resolves = _packageManager.queryIntentActivities(intent, 0);
        if (resolves != null && resolves.size() != 0) {
            ResolveInfo info = resolves.get(0);
            name = info.loadLabel(_packageManager).toString();
        }
        return name;
    }

}
