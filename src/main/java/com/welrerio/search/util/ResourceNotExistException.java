package com.welrerio.search.util;

/**
 * Thrown when the file is not exist.
 * 
 * 
 */
public class ResourceNotExistException extends BaseSearchException {
    /**
     * Carries only a message naming the missing file.
     */
    public ResourceNotExistException(String errorMessage) {
        super(errorMessage);
    }
}
