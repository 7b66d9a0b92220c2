/*
 * Mutable cache entry for one directory, holding a searcher, its reference count and an updated
 * flag; reset zeroes both after a reopen.
 */
package com.welrerio.search.adapt;

import org.apache.lucene.search.Searcher;

public class SearcherInfo {
	public boolean isUpdated;
	public Searcher searcher;
	public int refCount;

	public SearcherInfo(Searcher searcher) {
		this.searcher = searcher;
	}

	public void increaseRef() {
		refCount++;
	}

	public void decreaseRef() {
		--refCount;
	}

	public int ref() {
		return refCount;
	}

	public void reset() {
		isUpdated = false;
		refCount = 0;
	}
}
