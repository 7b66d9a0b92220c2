/*
 * Contract for per-mime extractors. extract builds a SearchDocument for a resource id, extractData
 * builds the intermediate SearchData, and insertData takes SearchData and returns a string.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.util.BaseSearchException;

public interface Extractor {
    SearchDocument extract(String mime, String resourceID) throws BaseSearchException;

    SearchData extractData(String resourceID) throws BaseSearchException;

    String insertData(SearchData data);
}
