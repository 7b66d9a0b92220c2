package com.welrerio.filemanager;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

/**
 * Opened by Android for a RAR file: extracts it into the folder that holds it.
 */
public class UnrarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The archive's own folder is the target: /sdcard/a/b.rar extracts into /sdcard/a.
        File archive = new File(getIntent().getData().getPath());
        new OperationUnrar(this, archive.getParent(), archive.getPath()).start();
    }
}
