package com.welrerio.search.util;

import com.welrerio.monitor.MonitorUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Null, empty or unparsable text gives 0.
     */
    public static int parseInt(String s) {
        // The cast keeps the low 32 bits: "4294967297" gives 1.
        return (int) parseLong(s);
    }

    public static long parseLong(String s) {
        try {
            // " 12 " gives 12; text beyond the long range throws and so gives 0.
            return isEmpty(s) ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * As MonitorUtil.joinString, but an empty list gives "".
     */
    public static String joinString(String separator, List<String> list) {
        String joined = MonitorUtil.joinString(separator, list.toArray(new String[0]));
        // A null from MonitorUtil becomes "".
        return joined == null ? "" : joined;
    }

    /**
     * Appends the value, when there is one, and then the separator.
     */
    public static void append(StringBuilder sb, String value, String separator) {
        if (value != null) {
            sb.append(value);
        }
        // The separator goes in even for null, so fields keep their places: "a", null, "b" with
        // "|" give "a||b|".
        sb.append(separator);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Left-pads with '0' to the given width, so that text order is number order: ("42", 5) gives
     * "00042". Longer text is kept whole.
     */
    public static String valueOfString(String value, int width) {
        StringBuilder sb = new StringBuilder();
        // Runs width minus length times, and not at all when the text is as long as width or
        // longer.
        for (int i = value.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(value).toString();
    }

    public static String valueOfLong(long value, int width) {
        // (42, 5) gives "00042".
        return valueOfString(String.valueOf(value), width);
    }
}
