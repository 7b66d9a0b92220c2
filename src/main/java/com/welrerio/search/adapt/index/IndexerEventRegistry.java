/*
 * Lets a listener subscribe to an indexer's write and close events.
 */
package com.welrerio.search.adapt.index;

public interface IndexerEventRegistry {
    public void addEventListener(IndexerEventListener listener);
}
