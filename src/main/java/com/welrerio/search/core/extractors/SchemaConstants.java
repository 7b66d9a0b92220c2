/*
 * Holds the string keys "package" and "description" as shared constants.
 */
package com.welrerio.search.core.extractors;

public class SchemaConstants {
    public static final String PACKAGE = "package";
    public static final String DESCRIPTION = "description";

}
