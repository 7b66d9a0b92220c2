package com.welrerio.search.util;

/**
 * Thrown when the logical del tag for a file is missing
 * 
 * 
 */
public class ResourceDeleteTagException extends BaseSearchException {
    /**
     * Carries only a message about the missing logical delete tag.
     */
    public ResourceDeleteTagException(String errorMessage) {
        super(errorMessage);
    }
}
