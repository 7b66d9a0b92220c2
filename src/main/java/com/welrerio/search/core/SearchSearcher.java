/*
 * Contract for a searcher over a set of index directories, wrapping a Lucene Searcher. The search
 * overloads return LocalSearchResultList, searchForUi returns raw ScoreDoc hits, and release frees
 * the searcher after use.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchException;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;

public interface SearchSearcher {

    String[] indexDirs();

    Searcher getLuceneSearcher();

    LocalSearchResultList search(String queryString, Filter filter, Sort sort) throws SearchException;

    LocalSearchResultList search(String queryString, int number) throws SearchException;

    LocalSearchResultList search(String queryString, Filter filter, int number, Sort sort)
            throws SearchException;

    ScoreDoc[] searchForUi(String query, Filter filter, Sort sort);

    void release();
}
