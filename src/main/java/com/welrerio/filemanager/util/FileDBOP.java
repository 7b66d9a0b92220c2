package com.welrerio.filemanager.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the media store in step with the file operations.
 */
public class FileDBOP {
    /**
     * Has the media scanner look at every file under path.
     */
    public static void startMediaScan(Context context, String path) {
        // Only files are listed; folders are walked but never scanned themselves.
        List<String> paths = new ArrayList<String>();
        collectFiles(new File(path), paths);
        // A missing path or a folder with no files sends nothing to the scanner.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }

    private static void collectFiles(File file, List<String> paths) {
        // listFiles gives null for a plain file, and also for a missing or unreadable folder. The
        // isFile check then skips the latter two.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                collectFiles(f, paths);
            }
        } else if (file.isFile()) {
            paths.add(file.getAbsolutePath());
        }
    }
}
