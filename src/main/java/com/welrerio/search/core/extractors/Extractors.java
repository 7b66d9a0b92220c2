/*
 * Holds the context and content resolver that the extractors share as static state. init must run
 * before any extractor reads them, including when AppExtractor.INSTANCE is created.
 */
package com.welrerio.search.core.extractors;

import android.content.ContentResolver;
import android.content.Context;

import com.welrerio.search.adapt.GenericExtractor;

public class Extractors {
    public static ContentResolver currentResolver;
    public static Context currentContext;

    private Extractors() {
    }

    public static void init(Context context) {
        // GenericExtractor gets the same context first.
        GenericExtractor.init(context);
        currentContext = context;
        currentResolver = context.getContentResolver();
    }
}
