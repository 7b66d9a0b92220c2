/*
 * Computes a change hash for a SIM message row by joining its _id, read, date and type values,
 * each read as an int, with commas and hashing the resulting string.
 */
package com.welrerio.monitor.processor;

import android.database.Cursor;
import android.net.Uri;

public class SimMessageProcessor extends DatabaseProcessor {
    public static final String SIMMSG_MIME = "message/sms/sim/android";
    public static final Uri SIMSMS_CONTENT_URI = Uri.parse("content://simsms");

    @Override
    public int getAppHashValue(Cursor cur, Uri uri) {
        String hashBaseString = "";
        int colId = -1;
        colId = cur.getColumnIndex("_id");
        hashBaseString += cur.getInt(colId) + ",";

        colId = cur.getColumnIndex("read");
        hashBaseString += cur.getInt(colId) + ",";

        colId = cur.getColumnIndex("date");
        hashBaseString += cur.getInt(colId) + ",";

        colId = cur.getColumnIndex("type");
        hashBaseString += cur.getInt(colId);

        // For example, _id 12, read 1, date 900 and type 1 give the string "12,1,900,1", whose
        // String hashCode is returned.
        return hashBaseString.hashCode();
    }
}
