/*
 * Dispatches extraction by mime. The extractor registered in ContentSystem is used when there is
 * one. Otherwise the PluginDataExtractor instance is given that mime as its plugin info and used
 * instead.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.util.BaseSearchException;

public class ExtractorUtil {
    private ExtractorUtil() {
    }

    public static SearchDocument extract(String mime, String uriString) throws BaseSearchException {
        Extractor extractor = getExtractor(mime);
        return extractor.extract(mime, uriString);
    }

    private static Extractor getExtractor(String mime) throws SearchExtractException {
        Extractor result = ContentSystem.EXTRACTOR_MANAGER.get(mime);
        if (result == null) {
            result = PluginDataExtractor.getInstance();
            ((PluginDataExtractor) result).setPluginInfo(mime);
        }
        return result;
    }

}
