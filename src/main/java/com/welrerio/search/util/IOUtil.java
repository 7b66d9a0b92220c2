package com.welrerio.search.util;

import com.welrerio.monitor.MonitorUtil;

import java.io.File;
import java.io.IOException;

public class IOUtil {
    private IOUtil() {
    }

    public static String concatPath(String dir, String name) {
        return MonitorUtil.concatPath(dir, name);
    }

    /**
     * Creates the file, and its folders, when it is absent.
     */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent folder to create.
        if (parent != null) {
            parent.mkdirs();
        }
        // An existing file is left as it is; a folder that could not be made shows up as an
        // IOException here.
        file.createNewFile();
    }

    /**
     * Deletes a file, or a folder with all that it holds.
     */
    public static void delete(File file) {
        MonitorUtil.delete(file);
    }

    /**
     * Deletes everything under the folder and keeps the folder; a missing folder is no error.
     */
    public static void deleteFilesInDir(String dir) {
        MonitorUtil.deleteFilesInDir(new File(dir));
    }

    public static String getPostfix(String path) {
        return SearchUtil.getSuffixOfFile(path);
    }

    /**
     * The bytes of every file under the given file or folder.
     */
    public static long getUsedSpace(File file) {
        // A plain file counts its own length. A folder counts the sum of what it holds, so an
        // empty folder is 0.
        long size = file.length();
        File[] files = file.listFiles();
        // listFiles is null for a file and for an unreadable folder; the latter keeps its own
        // length().
        if (files != null) {
            size = 0;
            for (File f : files) {
                size += getUsedSpace(f);
            }
        }
        return size;
    }
}
