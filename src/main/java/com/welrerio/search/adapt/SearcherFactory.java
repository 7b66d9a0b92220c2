/*
 * Keeps one Lucene IndexSearcher per index directory in IndexSystem.SEARCHER_CACHE, with a
 * reference count for each. getSearcher creates the entry on first use. It reopens the searcher
 * only when no reference is held and the entry is marked updated. Each successful call adds a
 * reference, which releaseSearchSearcher later takes away. Directories that fail to open are
 * skipped, and if none open, the shared DummySearcherImpl is returned. The public methods
 * synchronize on the class, so cache and counts change under one lock.
 */
package com.welrerio.search.adapt;

import com.welrerio.search.core.DummySearcherImpl;
import com.welrerio.search.core.IndexSystem;
import com.welrerio.search.core.SearchSearcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.NIOFSDirectory;

public class SearcherFactory {

	public synchronized static SearchSearcher getSearchSearcher(String indexDir) {
		Searcher searcher = getSearcher(indexDir);
		// A null searcher means the open failed and no reference was taken.
		if (searcher == null) {
			return DummySearcherImpl.INSTANCE;
		} else {
			return new SearcherImpl(searcher, new String[] { indexDir });
		}
	}

    public synchronized static SearchSearcher getSearchSearcher(String[] indexDirs) {
        if (isSingleIndexDir(indexDirs)) {
            return getSearchSearcher(indexDirs[0]);
        } else {
            List<Searcher> searcherList = new ArrayList<Searcher>(indexDirs.length);
            for (int i=0; i<indexDirs.length; i++) {
                // Each non-null result here has already added one reference to its directory.
                Searcher searcher = getSearcher(indexDirs[i]);
                if (searcher != null) {
                    searcherList.add(searcher);
                }
            }

            if (searcherList.isEmpty()) {
                return DummySearcherImpl.INSTANCE;
            } else {
                try {
                    Searcher[] tmpSearchers = new Searcher[searcherList.size()];
                    searcherList.toArray(tmpSearchers);
                    // The SearcherImpl records every requested directory, and its release
                    // decrements each one found in the cache.
                    return new SearcherImpl(new MultiSearcher(tmpSearchers), indexDirs);
                } catch (IOException e) {
                    // Gives back the references taken in the loop above.
                    for (String indexDir : indexDirs) {
                        releaseSearchSearcher(indexDir);
                    }
                    return DummySearcherImpl.INSTANCE;
                }
            }
        }
    }

    private static boolean isSingleIndexDir(String[] indexDirs){
        return indexDirs.length == 1;
    }

	public synchronized static void releaseSearchSearcher(SearchSearcher searcher) {
		String[] indexDirs = searcher.indexDirs();

		// One decrement per directory the searcher was built over.
		for (String indexDir : indexDirs) {
            releaseSearchSearcher(indexDir);
        }
	}

	public synchronized static void clear() {
		// Closes every cached searcher and empties the cache, whatever references are still held.
		for (Iterator<Map.Entry<String, SearcherInfo>> iter = IndexSystem.SEARCHER_CACHE.iterator(); iter.hasNext();) {
			Map.Entry<String, SearcherInfo> entry = iter.next();

			SearcherInfo info = entry.getValue();
			closeSearcher(info.searcher);

		}
		IndexSystem.SEARCHER_CACHE.clear();
	}

	/**
	 * get lucene searcher
	 * 
	 * @param indexDir
	 */
	private static Searcher getSearcher(String indexDir) {
		Searcher searcher = null;
		SearcherInfo info = IndexSystem.SEARCHER_CACHE.get(indexDir);
		// Any exception leaves searcher null before increaseRef, so callers treat the directory as
		// unavailable.
		try {
			if (info == null) {
				info = newSearcherInfo(indexDir);
			} else if (needsReopenSearcher(info)) {
				// Reset clears the updated flag and the count after reopening, so the increment
				// below counts this caller only, and a failed reopen is tried again next time.
				reopenSearcher(info, indexDir);
				info.reset();
			}
			// A new entry starts at 0, so its first caller brings it to 1.
			info.increaseRef();
			searcher = info.searcher;
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return searcher;
	}

	private static boolean needsReopenSearcher(SearcherInfo info) {
		// Reopening only at zero references means closing the old searcher cannot affect a caller
		// still using it.
		return info.ref() == 0 && info.isUpdated;
	}

	private static void reopenSearcher(SearcherInfo info, String indexDir) throws IOException {
		closeSearcher(info.searcher);
		File file = new File(indexDir);
		NIOFSDirectory directory = new NIOFSDirectory(file);
		info.searcher = new IndexSearcher(directory);
	}

	private static SearcherInfo newSearcherInfo(String indexDir) throws IOException {
		File file = new File(indexDir);
		NIOFSDirectory directory = new NIOFSDirectory(file);
		SearcherInfo info = new SearcherInfo(new IndexSearcher(directory));
		IndexSystem.SEARCHER_CACHE.add(indexDir, info);
		return info;
	}

	public synchronized static void removeSearcherInfo(String indexDir) {
		// Drops the entry and closes its searcher even if references are outstanding.
		SearcherInfo info = IndexSystem.SEARCHER_CACHE.remove(indexDir);
		if (info != null) {
			closeSearcher(info.searcher);
		}
	}

	private static void releaseSearchSearcher(String indexDir) {
		SearcherInfo searcherInfo = IndexSystem.SEARCHER_CACHE.get(indexDir);
		if (searcherInfo != null) {
			// A directory with no cache entry is ignored.
			searcherInfo.decreaseRef();
		}
	}

	private static void closeSearcher(Searcher searcher) {
		try {
			// Close errors are swallowed so clear and removal carry on.
			searcher.close();
		} catch (IOException e) {
		}
	}

}
