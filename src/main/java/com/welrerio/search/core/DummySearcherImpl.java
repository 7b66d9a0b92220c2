/*
 * SearchSearcher that does nothing. Its private constructor leaves INSTANCE as the only object,
 * release is empty, and getLuceneSearcher and every search overload return null, so callers must
 * null-check results.
 */
package com.welrerio.search.core;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;

public class DummySearcherImpl implements SearchSearcher {

    public static final DummySearcherImpl INSTANCE = new DummySearcherImpl();

    private DummySearcherImpl() {
    }


    @Override
    public void release() {
    }


    @Override
    public String[] indexDirs() {
        // An empty array rather than null, so callers can loop over it.
        return new String[0];
    }

    @Override
    public Searcher getLuceneSearcher() {
        return null;
    }

    @Override
    public LocalSearchResultList search(String queryString, Filter filter, int maxhits, Sort sort) {
        return null;
    }

    @Override
    public LocalSearchResultList search(String queryString, int maxHits) {
        return null;
    }

    public LocalSearchResultList search(String queryString) {
        return null;
    }

	@Override
	public LocalSearchResultList search(String queryString, Filter filter,
			Sort sort) {
		return null;
	}

	@Override
	public ScoreDoc[] searchForUi(String queryString, Filter filter, Sort sort) {
		return null;
	}


}
