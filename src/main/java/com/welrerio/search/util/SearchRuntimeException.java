/*
 * An unchecked exception for search code. It only passes its message and cause to
 * RuntimeException, so callers need not declare it.
 */
package com.welrerio.search.util;

public class SearchRuntimeException extends RuntimeException {

    public SearchRuntimeException() {
        super();
    }
    
    public SearchRuntimeException(String detailMessage) {
        super(detailMessage);
    }
    
    public SearchRuntimeException(Throwable throwable) {
        super(throwable);
    }
    
    public SearchRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
