package com.welrerio.search.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Text of an MMS header, whose bytes are in the charset named by its IANA MIBenum code.
 */
public class EncodedStringValue {
    /**
     * MIBenum code to Java charset name. Codes 1000 and 1015 both give UTF-16.
     */
    private static final Map<Integer, String> CHARSETS = new HashMap<Integer, String>();

    static {
        CHARSETS.put(3, "US-ASCII");
        CHARSETS.put(4, "ISO-8859-1");
        CHARSETS.put(5, "ISO-8859-2");
        CHARSETS.put(6, "ISO-8859-3");
        CHARSETS.put(7, "ISO-8859-4");
        CHARSETS.put(8, "ISO-8859-5");
        CHARSETS.put(9, "ISO-8859-6");
        CHARSETS.put(10, "ISO-8859-7");
        CHARSETS.put(11, "ISO-8859-8");
        CHARSETS.put(12, "ISO-8859-9");
        CHARSETS.put(17, "Shift_JIS");
        CHARSETS.put(18, "EUC-JP");
        CHARSETS.put(38, "EUC-KR");
        CHARSETS.put(39, "ISO-2022-JP");
        CHARSETS.put(106, "UTF-8");
        CHARSETS.put(113, "GBK");
        CHARSETS.put(114, "GB18030");
        CHARSETS.put(1000, "UTF-16");
        CHARSETS.put(1013, "UTF-16BE");
        CHARSETS.put(1014, "UTF-16LE");
        CHARSETS.put(1015, "UTF-16");
        CHARSETS.put(2025, "GB2312");
        CHARSETS.put(2026, "Big5");
        CHARSETS.put(2084, "KOI8-R");
        CHARSETS.put(2252, "windows-1252");
    }

    private final int mCharset;

    private final byte[] mData;

    public EncodedStringValue(int charset, byte[] data) {
        mCharset = charset;
        // The array is kept, not copied; later changes to it show in getString.
        mData = data;
    }

    /**
     * 0 or an unknown code leaves the bytes as they came, one character each.
     */
    public String getString() {
        String name = CHARSETS.get(mCharset);
        // A name this runtime does not support falls back too, instead of throwing.
        Charset charset = (name != null && Charset.isSupported(name)) ? Charset.forName(name)
                : StandardCharsets.ISO_8859_1;
        // ISO-8859-1 turns each byte into the character of the same value, so no byte is lost:
        // 0xE9 becomes 'é'.
        return new String(mData, charset);
    }
}
