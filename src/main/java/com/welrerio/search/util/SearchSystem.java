/*
 * Holds two shared registries that live for the whole process: one maps URI strings to MIME
 * strings, and one maps names to Mime objects.
 */
package com.welrerio.search.util;

public class SearchSystem {
    public static final SearchRegistry<String, String> URI_MIME_MANAGER = new SearchRegistry<String, String>();
    public static final SearchRegistry<String, Mime> MIME_MANAGER = new SearchRegistry<String, Mime>();
}
