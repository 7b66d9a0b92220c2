package com.welrerio.filemanager.util;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.welrerio.filemanager.R;
import com.welrerio.monitor.MonitorReceiver;
import com.welrerio.monitor.MonitorUtil;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Whether the separate search app is installed; the settings screen then leaves search to it.
     */
    public static boolean welrerioSearchInstalled(Context context) {
        return MonitorUtil.packageExists(context, MonitorUtil.SEARCH_PKG_NAME);
    }

    /**
     * The internal search is the monitor and the index: this turns on the sources the file search
     * covers, recrawling them when asked.
     */
    public static void startInternalSearchService(Context context, boolean recrawl) {
        sendSdIndex(context, true, recrawl);
    }

    public static void stopInternalSearchService(Context context) {
        sendSdIndex(context, false, false);
    }

    /**
     * setClass makes the broadcast explicit, so only MonitorReceiver gets it.
     */
    private static void sendSdIndex(Context context, boolean enable, boolean recrawl) {
        Intent intent = new Intent(MonitorReceiver.ACTION_ENABLE_SD_INDEX);
        intent.setClass(context, MonitorReceiver.class);
        intent.putExtra(MonitorReceiver.EXTRA_ENABLE_SD_INDEX, enable);
        intent.putExtra(MonitorReceiver.EXTRA_SD_INDEX_RECRAWL, recrawl);
        context.sendBroadcast(intent);
    }

    /**
     * The icon of the mime type's family; an unknown or missing type gets file_icon_unkonwn.
     */
    public static int getIconByMimeType(String mimeType) {
        // Checks go in order and the first match wins. text/html and vcard come before the general
        // text/ test, so text/x-vcard gets the vcard icon. Matching is case-sensitive: IMAGE/PNG
        // is unknown.
        if (mimeType == null) {
            return R.drawable.file_icon_unkonwn;
        } else if (mimeType.startsWith("image/")) {
            return R.drawable.file_icon_image;
        } else if (mimeType.startsWith("audio/")) {
            return R.drawable.file_icon_audio;
        } else if (mimeType.startsWith("video/")) {
            return R.drawable.file_icon_video;
        } else if (mimeType.equals("text/html")) {
            return R.drawable.file_icon_html;
        } else if (mimeType.contains("vcard")) {
            return R.drawable.file_icon_vcard;
        } else if (mimeType.startsWith("text/")) {
            return R.drawable.file_icon_text;
        } else if (mimeType.equals("message/rfc822")) {
            return R.drawable.file_icon_eml;
        } else if (mimeType.endsWith("/pdf")) {
            return R.drawable.file_icon_pdf;
        } else if (mimeType.contains("msword") || mimeType.contains("wordprocessingml")) {
            return R.drawable.file_icon_word;
        } else if (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml")) {
            return R.drawable.file_icon_excel;
        } else if (mimeType.contains("ms-powerpoint") || mimeType.contains("presentationml")) {
            return R.drawable.file_icon_ppt;
        } else if (mimeType.contains("epub") || mimeType.endsWith("/umd")) {
            return R.drawable.file_icon_book;
        } else if (mimeType.endsWith("/zip")) {
            return R.drawable.file_icon_zip;
        } else if (mimeType.contains("rar")) {
            return R.drawable.file_icon_rar;
        } else if (mimeType.contains("shockwave-flash")) {
            return R.drawable.file_icon_swf;
        }
        return R.drawable.file_icon_unkonwn;
    }

    /**
     * Deletes a file, or a folder with all that it holds.
     */
    public static void deleteFiles(File file) {
        MonitorUtil.delete(file);
    }

    /**
     * The size of all that the RAR archive unpacks to; a file that is no RAR archive is an
     * IOException.
     */
    public static long getSizeOfUnRar(File file) throws IOException {
        // An archive with no entries gives 0.
        long size = 0;
        try {
            Archive archive = new Archive(file);
            // junrar keeps what it could read of a broken file; no main header is no archive
            if (archive.getMainHeader() == null) {
                archive.close();
                throw new IOException("not a RAR archive: " + file);
            }
            for (FileHeader fh : archive.getFileHeaders()) {
                // Sizes are summed in long; the packed size of the archive plays no part.
                size += fh.getFullUnpackSize();
            }
            archive.close();
        } catch (RarException e) {
            // Wrapped so callers catch only IOException.
            throw new IOException(e);
        }
        return size;
    }

    /**
     * False for a missing path or a plain file.
     */
    public static boolean isFolderCanWrite(String path) {
        File folder = new File(path);
        return folder.isDirectory() && folder.canWrite();
    }

    /**
     * Whether the file system that holds the folder has room for size bytes.
     */
    public static boolean checkSpaceRestriction(Context context, String path, long size) {
        // getAvailableBytes counts only what this app may use. A size of 0 is always true.
        return new StatFs(path).getAvailableBytes() >= size;
    }
}
