/*
 * A BaseSearchException that carries only a message and adds no state of its own.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.util.BaseSearchException;

public class IncompatibleSchemaFormatException extends BaseSearchException {
    public IncompatibleSchemaFormatException(String message) {
        super(message);
    }
}
