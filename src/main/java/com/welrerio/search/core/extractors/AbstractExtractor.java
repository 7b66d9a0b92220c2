/*
 * Runs the shared extract flow on top of a subclass's extractData. It turns the resource id into
 * SearchData and hands large items to the large-item queue. It then builds the SearchDocument and
 * stamps it with a mime and a type string. A null SearchData gives a null document.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.core.DataItem;
import com.welrerio.search.core.LargeDataItemManager;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.IOUtil;

public abstract class AbstractExtractor implements Extractor {
    @Override
    public SearchDocument extract(String mime, String uriString) throws BaseSearchException {
        SearchData data = extractData(uriString);
        if (data == null) return null;

        // Large data is still built into a document here; it is also put on the large-item queue
        // as an UPDATE DataItem for the same uri and mime.
        if (data.isLarge) {
            DataItem dataItem = new DataItem(uriString, mime, DataItem.UPDATE);
            LargeDataItemManager.getLargeDataQueue().put(dataItem);
        }

        SearchDocument doc = data.buildDocument();
        doc.setMime(data.getMime());
        doc.setType(getType(mime, doc));
        return doc;
    }

    /**
     * Type is the mime, plus a space and the path's postfix when both exist; e.g. mime
     * "text/plain" with a postfix of "txt" gives "text/plain txt".
     */
    private String getType(String mime, SearchDocument doc) {
        String type = mime;
        String filePath = doc.getFieldValue("path");
        if (filePath != null) {
            String postfix = IOUtil.getPostfix(filePath);
            if (postfix != null) {
                type = mime + " " + postfix;
            }
        }
        return type;
    }

}
