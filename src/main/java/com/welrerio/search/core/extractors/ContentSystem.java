/*
 * Holds the one shared registry that maps mime strings to their Extractor, which ExtractorUtil
 * consults.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.util.SearchRegistry;

public class ContentSystem {
    public static final SearchRegistry<String, Extractor> EXTRACTOR_MANAGER = new SearchRegistry<String, Extractor>();

    private ContentSystem() {
    }
}
