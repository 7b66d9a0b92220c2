/*
 * Keeps a searchable flag per category in a SearchRegistry, mirrored to the "search_preference"
 * SharedPreferences file. The registry fills lazily on first access. Stored values are copied in,
 * or, when the file is empty, each category from SearchResultList.getResultList that passes
 * checkPackageInfo is enabled and written back. init must supply a Context before that first
 * access.
 */
package com.welrerio.search.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welrerio.search.util.SearchRegistry;

import java.util.Map;

public class SearchPreferenceManager {
    private static final String SEARCH_PREFERENCE = "search_preference";
    private static SearchPreferenceManager _instance;
    private static Context _context;

    private SearchRegistry<String, Boolean> _preferences = new SearchRegistry<String, Boolean>();
    private SharedPreferences _searchPreferences;

    public static void init(Context context) {
        _context = context;
    }

    public static SearchPreferenceManager getInstance() {
        if (_instance != null) {
            return _instance;
        } else {
            _instance = new SearchPreferenceManager();
            return _instance;
        }
    }

    public SearchRegistry<String, Boolean> getPreferences() {
        ensureInitializePreference();
        return _preferences;
    }

    public SharedPreferences getSearchPreferences() {
        ensureInitializePreference();
        return _searchPreferences;
    }

    /**
     * The body runs only while the SharedPreferences field is null, that is on the first call.
     * Each stored value is cast to Boolean, so the file is expected to hold only boolean entries.
     */
    private void ensureInitializePreference() {
        if (_searchPreferences == null) {
            _searchPreferences = _context.getSharedPreferences(SEARCH_PREFERENCE, Context.MODE_PRIVATE);
            Map<String, ?> preferences = _searchPreferences.getAll();

            if (preferences.size() == 0) {
                initPreference();
                commit();
            } else {
                for (Map.Entry<String, ?> entry : preferences.entrySet()) {
                    String mime = entry.getKey();
                    Boolean searchable = (Boolean) entry.getValue();
                    _preferences.register(mime, searchable);
                }
            }
        }
    }

    /**
     * Writes every registry entry as a boolean. Keys that are in the file but not in the registry
     * are left untouched.
     */
    public void commit() {
        ensureInitializePreference();
        SharedPreferences.Editor editor = _searchPreferences.edit();
        for (Map.Entry<String, Boolean> entry : _preferences.entrySet()) {
            String mime = entry.getKey();
            Boolean searchable = entry.getValue();
            editor.putBoolean(mime, searchable);
        }
        editor.commit();
    }

    private void initPreference() {
        String[] list = SearchResultList.getResultList();
        for (String m : list) {
            if (checkPackageInfo(m)) {
                _preferences.register(m, true);
            }
        }
    }
    
    /**
     * Returns true for every category except "notes". That one passes only when the package named
     * by SearchBuiltinMimes.NOTES is installed.
     */
    private boolean checkPackageInfo(String mimeCategory) {
        boolean found = true;
        try {
            PackageManager pm = SearchGlobalSession.currentContext.getPackageManager();
            if (mimeCategory.equalsIgnoreCase("notes")) {
                String packageName = SearchBuiltinMimes.NOTES.packageName;
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Registers every category that passes checkPackageInfo as true again, then saves. Entries for
     * categories outside the result list are not touched.
     */
    public void resetPreference() {
        ensureInitializePreference();
        initPreference();
        commit();
    }
}
