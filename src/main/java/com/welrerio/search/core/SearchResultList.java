/*
 * A list of search results that groups positions into mime categories for display. Category names
 * come from a plugin content provider; they are queried once, cached statically in priority order,
 * and copied into mimeCategories by each instance. getDisplayCategories groups results by the part
 * of the mime before '/', records each group's positions, and returns the known categories that
 * have hits, in mimeCategories order.
 */
package com.welrerio.search.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.R;
import com.welrerio.search.util.LoggerFactory;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class SearchResultList<SearchResultSubclass extends SearchResult>
        extends AbstractList<SearchResultSubclass> {

    private static String[] catelist = null;
    public static final String CATEGORY_ALL = "all";
    public static final String INTERNET_SEARCH = "internet";
    private Map<String, List<Integer>> _categoryMap = null;
    public static final Uri MONITOR_PLUGIN_URI = Uri
            .parse("content://filemanager_monitorData/plugin");

    public SearchResultList() {
        String[] list = getResultList();
        for (int i = 0; i < list.length; i++) {
            mimeCategories.add(catelist[i]);
        }
    }

    /**
     * Cached after the first successful query; a failed query is logged, gives an empty list and
     * leaves the cache null, so the next call retries.
     */
    public static String[] getResultList() {
        // Rows arrive by descending priority, and the LinkedHashSet keeps the first occurrence of
        // each category. The array therefore runs from highest priority down with no duplicates.
        if (catelist == null) {
            Context context = SearchGlobalSession.currentContext;
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(MONITOR_PLUGIN_URI, null, null, null,
                        "priority" + "  DESC");
                if (cur != null) {
                    Set<String> cateSet = new LinkedHashSet<String>();
                    while (cur.moveToNext()) {
                        String cate = cur.getString(cur.getColumnIndex("mime"));
                        // Only the part before the first '/' is kept, so "image/jpeg" and
                        // "image/png" both become "image".
                        if (-1 != cate.indexOf("/")) {
                            cate = cate.substring(0, cate.indexOf("/"));
                        }
                        if (!cate.equalsIgnoreCase("contacts")) {
                            cateSet.add(cate);
                            LoggerFactory.logger.error(SearchResultList.class,
                                    "the catelist is :", cate);
                        }
                    }
                    catelist = cateSet.toArray(new String[cateSet.size()]);
                }
            } catch (Exception e) {
                LoggerFactory.logger.error(SearchResultList.class, e);
            } finally {
                if (cur != null && (!cur.isClosed())) {
                    cur.close();
                }
            }
        }
        return catelist != null ? catelist : new String[0];
    }

    /**
     * Case-insensitive membership test against the cached categories. When the category query
     * fails, the list is empty and this returns false.
     */
    public static boolean isInternalSupport(String type) {
        boolean result = false;
        String[] list = getResultList();
        for (String cate : list) {
            if (cate.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Requires results with the same mime, compared ignoring case, to sit in one contiguous run,
     * because classifyOneApp finds each run's end by binary search. The map is built once and
     * rebuilt only after getDisplayCategories clears it.
     */
    private synchronized void classifyCategories() {
        if (_categoryMap == null) {
            _categoryMap = new HashMap<String, List<Integer>>();

            int size = size();
            for (int pos = 0; pos < size;) {
                pos = classifyOneApp(pos, size);
            }
        }
    }

    /**
     * Records one run of equal mimes starting at pos and returns the index just after it. For pos
     * at or past size it returns pos unchanged.
     */
    int classifyOneApp(int pos, int size) {
        if (pos < size) {
            String mime = getMime(pos);
            final String mimeCategory;
            int separatorIndex = mime.indexOf('/');
            // A '/' at index 0, or no '/' at all, leaves the whole mime as the category, unlike
            // getResultList, which cuts at any '/'.
            if (separatorIndex > 0) {
                mimeCategory = mime.substring(0, separatorIndex);
            } else {
                mimeCategory = mime;
            }
            List<Integer> positionsByCategory = _categoryMap.get(mimeCategory);
            if (positionsByCategory == null) {
                positionsByCategory = new Vector<Integer>();
            }
            if(mimeCategory.equalsIgnoreCase(getString(R.string.mime_t9))){
            	_categoryMap.put(mimeCategory, positionsByCategory);
            	// The T9 category is moved to the front once, however often this runs.
            	mimeCategories.remove(mimeCategory);
            	mimeCategories.add(0, mimeCategory);
            }else{
            	_categoryMap.put(mimeCategory, positionsByCategory);
            }
            
            // binary search for the last position with the same mime
            int i = pos;
            int j = size;
            // The loop keeps getMime(i) equal to mime, and j is either size or a non-matching
            // index. Example: mimes a,a,a,b from pos 0 with size 4 give mid 2 (match, i=2), then
            // mid 3 (no match, j=3). That leaves i=2, so positions 0 to 2 are recorded and pos
            // becomes 3.
            while (i + 1 != j) {
                int mid = (j + i) / 2;
                if (mime.equalsIgnoreCase(getMime(mid))) {
                    i = mid;
                } else {
                    j = mid;
                }
            }

            for (int m = pos; m <= i; m++) {
                positionsByCategory.add(m);
            }

            pos = i + 1;
        }
        return pos;
    }

    private String getString(int id) {
        String s = SearchGlobalSession.currentContext.getResources().getString(id);
        if (s == null) {
            throw new RuntimeException("Cannot find the string id:" + id);
        }
        return s;
    }

    public abstract String getMime(int position);

    /**
     * Clears the cached map so the grouping reflects the list's current contents. Only categories
     * in mimeCategories are returned, so a result whose category is not a plugin category is left
     * out. The exception is the T9 category, which classifyOneApp inserts at the front.
     */
    public List<String> getDisplayCategories() {
         _categoryMap = null;
        classifyCategories();
        List<String> results = new ArrayList<String>();
        for (String category : this.mimeCategories) {
            if (_categoryMap.containsKey(category)) {
                results.add(category);
            }
        }
        return results;
    }
    
	public ArrayList<String> mimeCategories = new ArrayList<String>();
}
