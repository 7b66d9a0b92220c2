package com.welrerio.search.util;

/**
 * Represent io operation exception wrapped as no space left exception
 * 
 * 
 */
public class NoSpaceIOException extends SearchIOException {

    /**
     * Chosen by SearchIOException.newIOException when the cause's message matches MSG.
     */
    public NoSpaceIOException(Throwable t) {
        super(t);
    }

    /**
     * Matched without regard to case against the cause message to spot a full disk.
     */
    static String MSG = "No space left on device";
}
