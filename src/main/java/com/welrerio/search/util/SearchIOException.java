package com.welrerio.search.util;

/**
 * Represent IO exception which occur in search module, can be extended with
 * customized sub-class
 * 
 * 
 */
public class SearchIOException extends BaseSearchException {

    public SearchIOException(String errorMessage) {
        super(errorMessage);
    }

    public SearchIOException(Throwable t) {
        super(t);
    }

    /**
     * Sorts by message: a no-space message gives NoSpaceIOException, anything else the general
     * type. A null message falls to the general type.
     */
    public static SearchIOException newIOException(Throwable t) {
        if (NoSpaceIOException.MSG.equalsIgnoreCase(t.getMessage()))
            return new NoSpaceIOException(t);
        else
            return new SearchIOException(t);
    }
}
