/*
 * Holds the live document count and last-modified time read from one index.
 */
package com.welrerio.search.adapt.index;

public class IndexBriefStatInfo {
    int docCount = 0;
    long lastModified = 0L;
}
