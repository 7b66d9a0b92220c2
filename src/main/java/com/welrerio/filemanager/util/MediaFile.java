package com.welrerio.filemanager.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Locale;

/**
 * Mime types of files by their extension, or as the media store holds them.
 */
public class MediaFile {
    /**
     * Keys are lower-case extensions without the dot. The map is filled once in the static block
     * and only read after.
     */
    private static final HashMap<String, String> sMimeTypes = new HashMap<String, String>();

    static {
        // Each type falls into a family that FileUtil.getIconByMimeType knows, e.g. vcf gives
        // text/x-vcard and so the vcard icon. A repeated extension keeps its last row.
        String[][] table = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
                {"gif", "image/gif"}, {"bmp", "image/x-ms-bmp"}, {"webp", "image/webp"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"},
                {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"amr", "audio/amr"},
                {"flac", "audio/flac"}, {"mid", "audio/midi"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/avi"},
                {"mkv", "video/x-matroska"}, {"wmv", "video/x-ms-wmv"}, {"asf", "video/x-ms-asf"},
                {"flv", "video/x-flv"}, {"mov", "video/quicktime"},
                {"txt", "text/plain"}, {"log", "text/plain"}, {"htm", "text/html"},
                {"html", "text/html"}, {"vcf", "text/x-vcard"}, {"eml", "message/rfc822"},
                {"pdf", "application/pdf"}, {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
                {"swf", "application/x-shockwave-flash"}, {"epub", "application/epub+zip"},
                {"umd", "application/umd"}};
        for (String[] row : table) {
            sMimeTypes.put(row[0], row[1]);
        }
    }

    /**
     * By the text after the last '.'; null for an unknown or missing extension.
     */
    public static String getMimeType(String path) {
        // A dot in a folder name counts too: /sdcard/x.dir/file looks up "dir/file" and gives
        // null.
        int dot = path.lastIndexOf('.');
        // Locale.ROOT keeps lower-casing independent of the device language: "Photo.JPG" gives
        // image/jpeg. "a.tar.gz" looks up only "gz". A trailing dot looks up "".
        return dot < 0 ? null : sMimeTypes.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * The mime type the media store holds for the file, else the one of its extension.
     */
    public static String getRealMimeType(Context context, String path) {
        String mimeType = null;
        // The path must match the stored DATA column exactly; only the first row is read.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.MediaColumns.MIME_TYPE}, MediaStore.MediaColumns.DATA + " = ?",
                new String[] {path}, null);
        // A null cursor, no row or a null column all fall back to the extension.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mimeType = cursor.getString(0);
            }
            cursor.close();
        }
        return mimeType != null ? mimeType : getMimeType(path);
    }
}
