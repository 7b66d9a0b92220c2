/*
 * Supplies one SearchAnalyzer, built on the first call and returned on every later call, including
 * to each new index writer.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.adapt.tokenizer.SearchAnalyzer;

import org.apache.lucene.analysis.Analyzer;

public class SearchIndexConfig {
    private static Analyzer analyzer;
    
    
    private SearchIndexConfig(){
    }
    
    public static Analyzer getDefaultAnalyzer() {
        if (analyzer == null) {
            analyzer = new SearchAnalyzer();
        }
        return analyzer;
    }
}
