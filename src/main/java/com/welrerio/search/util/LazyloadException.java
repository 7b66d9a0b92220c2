package com.welrerio.search.util;

/**
 * Special exception to mark the lazyExtMessage
 *
 */
public class LazyloadException extends SearchRuntimeException {

    /**
     * Marks the lazy-load case by its type alone, carrying no message.
     */
    public LazyloadException() {

    }

    public LazyloadException(Throwable t) {
        super(t);
    }
}
