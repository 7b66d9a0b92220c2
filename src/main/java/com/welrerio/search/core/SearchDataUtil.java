/*
 * Helpers for SearchData: splitting and normalizing type text, reading field values as numbers,
 * and storing a time as several searchable fields.
 */
package com.welrerio.search.core;

import android.text.TextUtils;

import com.welrerio.search.util.DateUtil;
import com.welrerio.search.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDataUtil {
    private SearchDataUtil() {
    }

    public static String[] splitType(String typeString) {
        String result[];

        // Null gives an empty array. Example: " Content,HIGHLIGHT " splits into " Content" and
        // "HIGHLIGHT ", which become content and highlight.
        if (typeString == null) {
            result = new String[0];
        } else {
            String typeStringArray[] = typeString.split(SearchData.TYPE_CONJUNCTION);
            ArrayList<String> types = new ArrayList<String>(typeStringArray.length);

            for (String type : typeStringArray) {
                type = normalizeType(type);
                if (StringUtil.isNotEmpty(type)) {
                    types.add(type);
                }
            }

            result = types.toArray(new String[0]);
        }

        return result;
    }

    private static String normalizeType(String type) {
        type = type.trim();
        type = type.toLowerCase();
        return type;
    }

    public static long getValueAsLong(SearchData searchData, String fieldName) {
        String result = searchData.getFieldValue(fieldName);
        return StringUtil.parseLong(result);
    }

    public static int getValueAsInt(SearchData searchData, String fieldName) {
        String result = searchData.getFieldValue(fieldName);
        // Null or empty text gives 0; other non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
    }

    public static void addTimeInSearchData(SearchData searchData, String fieldName, long time) {
        List<String> timeList = DateUtil.getSearchableTimeList(time);
        // Stores the joined text as content, then each string alone as highlight under fieldName
        // plus a 1-based index. Example: for field "date" and list [a, b], this adds date =
        // "a\nb", date1 = a and date2 = b.
        searchData.addField(fieldName, StringUtil.joinString("\n", timeList), "content", true);
        int i = 0;
        for (String timeStr : timeList) {
            i++;
            searchData.addField(fieldName + i, timeStr, "highlight", true);
        }
    }
}
