/*
 * Throws an IllegalArgumentException without a message on the first null argument, or the first
 * empty string as judged by StringUtil.isEmpty.
 */
package com.welrerio.search.util;

public class SearchAssert {
    private SearchAssert() {

    }

    /**
     * Each element goes through the single-argument overload.
     */
    public static void assertNotNull(Object... args) {
        for (Object arg : args)
            assertNotNull(arg);
    }

    public static void assertNotNull(Object arg) {
        if (arg == null)
            throw new IllegalArgumentException();
    }

    public static void assertNotEmpty(String... args) {
        for (String arg : args)
            assertNotEmpty(arg);
    }

    public static void assertNotEmpty(String arg) {
        if (StringUtil.isEmpty(arg))
            throw new IllegalArgumentException();
    }

}
