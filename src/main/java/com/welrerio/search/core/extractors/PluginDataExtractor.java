/*
 * Extracts search data for plugin resources registered with a monitor provider. setPluginInfo sets
 * the MIME type first; extractData then looks up that type's comma-separated indexCols in the
 * plugin table and reads those columns from the resource's own URI. One shared instance comes from
 * getInstance. The current MIME type and column list are instance state that each extractData call
 * overwrites. insertData does nothing and returns null.
 */
package com.welrerio.search.core.extractors;

import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.core.SearchData;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.StringUtil;

import java.util.HashMap;

public class PluginDataExtractor extends AbstractExtractor{

	public static final String INDEX_COLS_COLUMN = "indexCols";
	public static final String MIME_COLUMN = "mime";
	public static final String MIME_PLUGIN = "plugin/android";
	public static final Uri     MONITOR_PLUGIN_URI  = Uri.parse("content://filemanager_monitorData/plugin");
	
	/**
	 * Maps each MIME type to its indexCols. Empty column lists are not stored, so those types are
	 * queried again on every call.
	 */
	private HashMap<String, String> mIndexColsMap = new HashMap<String, String>();
	private static PluginDataExtractor mInstance = null;
	
	private String mIndexCols;
	private String mMime;
	
	public static PluginDataExtractor getInstance() {
		if (mInstance == null) {
			mInstance = new PluginDataExtractor();
		}
		return mInstance;
	}

	@Override
	public SearchData extractData(String resourceID) throws BaseSearchException {
		SearchData searchData = new SearchData();
		searchData.setResourceID(resourceID);
		searchData.setMime(mMime);

		// begin to get index_col
		if (!mIndexColsMap.containsKey(mMime)) {
			String where = MIME_COLUMN + " = ?";
			String[] wherepar = {mMime};
			Cursor cur = null;
			try{
	            cur = Extractors.currentResolver.query(MONITOR_PLUGIN_URI, null, where, wherepar, null);
	            if (cur.moveToFirst()) {
	            	mIndexCols = cur.getString(cur.getColumnIndex(INDEX_COLS_COLUMN));
					if (StringUtil.isNotEmpty(mIndexCols)) {
						mIndexColsMap.put(mMime, mIndexCols);
					}
	            } else {
	            	// Returns null, so the resource is not extracted, when no plugin row exists
	            	// for this MIME type or when the query throws.
	            	return null;
	            }
	        }catch (Exception e) {
	            return null;
	        }finally{
	            if (cur != null && !cur.isClosed()) {
	                cur.close();
	            }
	        }
		} else {
			mIndexCols = mIndexColsMap.get(mMime);
		}
		// end to get index_col

		Uri datUri = Uri.parse(resourceID);
		Cursor cur = Extractors.currentResolver.query(datUri, null, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			try {
				if (StringUtil.isNotEmpty(mIndexCols)) {
					String[] cols = mIndexCols.split(",");
					for (int ii = 0; ii < cols.length; ++ii) {
						String col = cols[ii].trim();
						String value = cur.getString(cur.getColumnIndex(col));
						// The first listed column becomes the title and the rest become searchable
						// content; indexCols "name, desc" makes name the title and desc content.
						if (ii == 0) {
							searchData.addField(col, value, "title");
						} else {
							searchData.addField(col, value, "content,word_content,highlight");
						}
					}
				}
			} catch (Exception e) {
				// A failure while reading columns keeps the fields already added, and searchData
				// is still returned.
				e.printStackTrace();
				LoggerFactory.logger.error(getClass(), "PluginDataExtractor extract data fail: ", resourceID);
			} finally {
				cur.close();
			}
		} else {
			if (cur != null) {
				cur.close();
			}
			// Returns null instead of a SearchData when the resource row is missing or the cursor
			// is null.
			searchData = null;
		}

		return searchData;
	}

	@Override
	public String insertData(SearchData data) {
		return null;
	}

	public void setPluginInfo(String mime) {
		mMime = mime;
	}
}
