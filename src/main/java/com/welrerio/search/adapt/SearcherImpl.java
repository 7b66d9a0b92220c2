/*
 * Wraps one Lucene Searcher with a query parser over SearchDocument.SEARCHABLE_FIELDS that joins
 * terms with AND. The overloads funnel into the four-argument search. The string-only form sets
 * maxResult from maxDoc. The two-argument form splits the raw text into query, filter and sort
 * with QueryProcesser. Results come back as a LocalSearchResultList built from the score docs and
 * this searcher. release hands the index directories back to SearcherFactory.
 */
package com.welrerio.search.adapt;

import com.welrerio.search.adapt.index.SearchIndexConfig;
import com.welrerio.search.core.LocalSearchResultList;
import com.welrerio.search.core.QueryProcesser;
import com.welrerio.search.core.SearchSearcher;
import com.welrerio.search.util.TimeWatcher;

import java.io.IOException;

import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

public class SearcherImpl implements SearchSearcher {
	public static final int MAX_MATCHED_TERM = 100;

	static {
		// Lucene's clause limit is static, so this applies to every BooleanQuery in the process.
		// Queries that expand past 100 clauses throw TooManyClauses.
		BooleanQuery.setMaxClauseCount(MAX_MATCHED_TERM);
	}

	private String[]        _indexDirs;
	private Searcher        _searcher;
	private QueryParser     _parser;

	public SearcherImpl(Searcher searcher, String[] indexDirs) {
		_searcher = searcher;

		_parser = new SearchQueryParser(SearchDocument.SEARCHABLE_FIELDS, SearchIndexConfig.getDefaultAnalyzer());
		// With AND as the default, "a b" matches only documents holding both terms.
		_parser.setDefaultOperator(QueryParser.AND_OPERATOR);

		_indexDirs = indexDirs;

	}

	public void release() {
		SearcherFactory.releaseSearchSearcher(this);
	}

    public String[] indexDirs() {
        return _indexDirs;
    }

	public Searcher getLuceneSearcher() {
		return _searcher;
	}

	public LocalSearchResultList search(String queryString, Filter filter, int maxResult, Sort sort) throws SearchException {
		// A zero or negative limit returns an empty list without parsing the query.
		if (maxResult <= 0)
			return new LocalSearchResultList();
		try {
			ScoreDoc[] scoreDocs;
			TimeWatcher watcher = TimeWatcher.getInstance();
			Query query = _parser.parse(queryString);
			watcher.show(SearcherImpl.class, "lucene query parse returned in");
			watcher.start();
			if (sort == null) {
				// default order: descending by the "frq" field
				sort = new Sort(new SortField("frq", SortField.LONG, true));
				scoreDocs = _searcher.search(query, filter, maxResult, sort).scoreDocs;
				watcher.show(SearcherImpl.class, "lucene search returned in");
			} else {
				scoreDocs = _searcher.search(query, filter, maxResult, sort).scoreDocs;
				watcher.show(SearcherImpl.class, "lucene search (sort) returned in");
			}
			return new LocalSearchResultList(scoreDocs, this);
		} catch (IOException e) {
			// I/O errors become SearchException and parse errors become SearchQueryException, so
			// callers can tell a bad query apart from a failed read.
			throw new SearchException(e);
		} catch (ParseException e) {
			throw new SearchQueryException(e);
		}
	}

	public LocalSearchResultList search(String queryString, int maxResult) throws SearchException {
		SearchQuery searchQuery = QueryProcesser.parseQuery(queryString);
		return search(searchQuery.queryString(), searchQuery.getFilter(), maxResult, searchQuery.getSort());
	}

	public LocalSearchResultList search(String queryString) throws SearchException {
		int maxResult;
		try {
			// maxDoc as the limit lets every match come back. An empty index gives 0, and the
			// check above returns an empty list.
			maxResult = this.getLuceneSearcher().maxDoc();
		} catch (IOException e) {
			throw new SearchException(e);
		}
		return search(queryString, maxResult);
	}

	/**
	 * Unlike the string-only form, this takes the query as-is and does not pass it through
	 * QueryProcesser.
	 */
	public LocalSearchResultList search(String queryString, Filter filter, Sort sort) throws SearchException {
		int maxResult;
		try {
			maxResult = this.getLuceneSearcher().maxDoc();
		} catch (IOException e) {
			throw new SearchException(e);
		}
		return this.search(queryString, filter, maxResult, sort);
	}

	/**
	 * 给ui temp use
	 */
	public ScoreDoc[] searchForUi(String queryString, Filter filter, Sort sort) {
		// Returns null on an empty index or on an I/O or parse failure. Errors are only printed,
		// not thrown.
		ScoreDoc[] scoreDocs = null;
		try {
			int maxResult;
			maxResult = this.getLuceneSearcher().maxDoc();

			if (maxResult <= 0)
				return null;
			Query query = _parser.parse(queryString);
			if (sort == null) {
				sort = new Sort(new SortField("frq", SortField.LONG, true));
				scoreDocs = _searcher.search(query, filter, maxResult, sort).scoreDocs;
			} else {
				scoreDocs = _searcher.search(query, filter, maxResult, sort).scoreDocs;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return scoreDocs;
	}
}
