package com.welrerio.search.core;

import android.content.Context;
import android.content.Intent;

import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.index.SearchIndexerManager;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.SearchType;

/**
 *@description: provide way to delete index, send rebuild information to monitor
 */
public class IndexUtil {

	public static void sendRebuildIntent(String path, Context context) {
		Intent intent = new Intent("com.welrerio.search.filemanager.action.recrawl");
		intent.putExtra("uri", path);

		intent.setClassName(MONITOR_PKGNAME, MONITOR_CLASSNAME);
		context.sendBroadcast(intent);
    }

    public static void deleteSearchIndex(String mime) {
        try{
		SearchIndexerManager mgr = SearchIndexerManager.INSTANCE;

		SearchIndexer indexer = mgr
				.getSearchIndexer("/data/data/com.welrerio.filemanager/ram/index");
		if (indexer != null) {
			try {
				for (SearchType searchType : SearchBuiltinTypes.builtInTypes()) {
					// Only mimes that match a built-in type are deleted; the indexer is still
					// committed and released even when nothing matched, and released when
					// that fails.
					if (mime.equalsIgnoreCase(searchType.mime.mime)) {
						indexer.delete("mime",
								searchType.mime.mime, searchType.mime.mime);
					}
				}
				indexer.commit();
			} finally {
				indexer.release();
			}
		}
        }catch(Exception e){
            LoggerFactory.logger.error(IndexUtil.class, e);
        }
	}

    public static final String MONITOR_PKGNAME = "com.welrerio.filemanager";
	public static final String MONITOR_CLASSNAME = "com.welrerio.monitor.MonitorReceiver";
}
