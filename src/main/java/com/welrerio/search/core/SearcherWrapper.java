/*
 * Turns user keywords into a query through QueryProcesser and runs it on a SearchSearcher. The
 * instance methods use a held searcher that the caller frees through release. searchFromEngine is
 * a one-shot path: it opens its own searcher and adds a type clause from SearchPreferenceManager's
 * searchable flags when the query has none. It then collects Lucene document ids and releases the
 * searcher.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.util.StringUtil;
import com.welrerio.search.util.TimeWatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.ScoreDoc;

public class SearcherWrapper {
    private SearchSearcher _searcher;

    public SearcherWrapper(SearchSearcher searcher) {
        _searcher = searcher;
    }
    
    /**
     * Sorts every preference entry by its flag: true goes to searchable, false to unsearchable.
     */
    private static void categorizeMimes(List<String> searchable, List<String> unsearchable){
        Collection<Map.Entry<String,Boolean>> kvCollect = 
            SearchPreferenceManager.getInstance().getPreferences().entrySet();
        for (Map.Entry<String, Boolean> entry : kvCollect) {
            if (entry.getValue()!=false) {
                searchable.add(entry.getKey());
            } else {
                unsearchable.add(entry.getKey());
            }
        }
    }
    
    /**
     * Adds the shorter clause form: inclusion when searchable is no longer than unsearchable,
     * exclusion otherwise. Example: searchable image, video against unsearchable audio, apps,
     * notes gives 2 ≤ 3, so "+type:(image OR video)" is appended. Returns false only when nothing
     * is searchable. When nothing is unsearchable, no clause is added and every type matches.
     */
    private static boolean appendPreferenceTypes(SearchQuery luceneQuery){
        boolean result = true;
        List<String> searchable = new LinkedList<String>();
        List<String> unsearchable = new LinkedList<String>();
        categorizeMimes(searchable,unsearchable);
        if(searchable.size() == 0){
            result = false;
        }else if(unsearchable.size() == 0){
            //no type filter, nothing
        }else{
            if (searchable.size() <= unsearchable.size()) {
                //use INCLUSION
                luceneQuery.appendQuery("+type:(");
                luceneQuery.appendQuery(StringUtil.joinString(" OR ", searchable));
                luceneQuery.appendQuery(")");
            } else {
                //use EXCLUSION
                luceneQuery.appendQuery("-type:(");
                luceneQuery.appendQuery(StringUtil.joinString(" OR ", unsearchable));
                luceneQuery.appendQuery(")");
            }

        }
        return result;
    }

    /**
     * Runs with the parser's filter and sort only; unlike searchFromEngine, no preference type
     * clause is added.
     */
    public LocalSearchResultList search(String keywords) throws SearchException {
        TimeWatcher watcher = TimeWatcher.getInstance();
        SearchQuery luceneQuery = QueryProcesser.parseQuery(keywords);
        watcher.show(SearcherWrapper.class, "parse query returned in");

        return _searcher.search(luceneQuery.queryString(), luceneQuery.getFilter(),
                luceneQuery.getSort());
    }

    public LocalSearchResultList search(String keywords, int number) throws SearchException {
        TimeWatcher watcher = TimeWatcher.getInstance();
        SearchQuery luceneQuery = QueryProcesser.parseQuery(keywords);
        watcher.show(SearcherWrapper.class, "parse query returned in");

        return _searcher.search(luceneQuery.queryString(), luceneQuery.getFilter(), number,
                luceneQuery.getSort());
    }

    public void release() {
        _searcher.release();
    }

    /**
     * Returns null when nothing is searchable, the keywords fail to parse or the searcher returns
     * no hits. The searcher is released on every path.
     */
    public static List<Integer> searchFromEngine(String keywords) {
        List<Integer> ids = null;
        SearchSearcher searcher = SearchSearcherFactory.getSearcher();
        
        SearchQuery luceneQuery = null;
        try {
            luceneQuery = QueryProcesser.parseQuery(keywords);
            // A type clause written in the query takes precedence, so the preference filter is
            // added only when none is present.
            if(!luceneQuery.hasTypeClause()){ // check type-clause in query-string
                if(appendPreferenceTypes(luceneQuery) == false){
                    searcher.release();
                    return ids;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            searcher.release();
            return ids;
        }

        // The searcher is released before the hits are read. The ids copied below are Lucene
        // document numbers, kept in the order searchForUi returned them.
        ScoreDoc[] scoreDocs = searcher.searchForUi(luceneQuery.queryString(),
                luceneQuery.getFilter(), luceneQuery.getSort());
        searcher.release();
        if (scoreDocs != null) {
            ids = new ArrayList<Integer>(scoreDocs.length);
            for (ScoreDoc scoreDoc : scoreDocs) {
                ids.add(scoreDoc.doc);
            }
        }

        return ids;
    }
}
