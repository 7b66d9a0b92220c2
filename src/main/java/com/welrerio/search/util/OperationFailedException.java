package com.welrerio.search.util;

/**
 * The exception thrown when we failed to do something in the searching system
 * and want to define the error code.
 * 
 * Normally, this kind of exception means we can't process the operate. So the
 * caller should handle this kind of exception to fix some possible problems or
 * do some compensation processing after we caught this kind of exception.
 * 
 */
public class OperationFailedException extends BaseSearchException {

    /**
     * Null when the exception is built from a message or cause alone.
     */
    private String _errorCode = null;

    public OperationFailedException(String errCode, String message) {
        super(message);
        this._errorCode = errCode;
    }
    
    public OperationFailedException(String message)
    {
        this(null, message);
    }
    
    /**
     * Built from a cause alone, so the error code stays null.
     */
    public OperationFailedException(Throwable t)
    {
        super(t);
    }

    /**
     * Get defined error code.
     * 
     * @return The defined error code.
     */
    public String getErrorCode() {
        return _errorCode;
    }
}
