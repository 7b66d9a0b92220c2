/*
 * Describes one searchable source: its content URI, its MIME and the extractor that pulls text
 * from it. Its fields are public and can be changed after it is built.
 */
package com.welrerio.search.util;

import android.net.Uri;

import com.welrerio.search.core.extractors.Extractor;

public class SearchType {
    public static final boolean INTERNAL_DATA = true;
    public static final boolean EXTERNAL_DATA = false;
    
    public Uri uri;
    public Extractor extractor;
    public Mime mime;
    
    public SearchType(Uri uri, Mime mime, Extractor extractor, boolean internal) {
        this.mime = mime;
        this.extractor = extractor;
        this.uri = uri;
    }
    /**
     * The three-argument form passes INTERNAL_DATA as the flag.
     */
    public SearchType(Uri uri, Mime mime, Extractor extractor) {
        this(uri, mime, extractor, INTERNAL_DATA);
    }
}
