/*
 * Builds monitor processors by reflection from three URI-keyed maps holding the class name, mime
 * and priority. The singleton keeps the map references from the first getInstance call, so later
 * changes to those maps affect processors created afterwards. A URI must have an entry in all
 * three maps and a non-empty class name, or null is returned. Failing instantiation also returns
 * null.
 */
package com.welrerio.monitor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welrerio.monitor.processor.DatabaseProcessor;
import com.welrerio.monitor.processor.GenericProcessor;

import java.util.concurrent.ConcurrentHashMap;

public class ProcessorFactory {

    public static final String PACKAGE_NAME = "com.welrerio.monitor.processor.";
    
    private static ProcessorFactory mFactory;
    private Context mContext;
    private ConcurrentHashMap<String,String> mClassNameMap;
    private ConcurrentHashMap<String,String> mMimeMap;
    private ConcurrentHashMap<String, Integer> mPriorityMap;

    private ProcessorFactory(Context ctx, ConcurrentHashMap<String,String> mimeMap,
            ConcurrentHashMap<String,String> nameMap, ConcurrentHashMap<String, Integer> priorityMap) {
        mContext = ctx;
        mMimeMap = mimeMap;
        mClassNameMap = nameMap;
        mPriorityMap = priorityMap;
    }
    
    public static ProcessorFactory getInstance(Context ctx, ConcurrentHashMap<String,String> mimeMap,
            ConcurrentHashMap<String,String> nameMap, ConcurrentHashMap<String, Integer> priorityMap) {
        if (mFactory == null) {
            mFactory = new ProcessorFactory(ctx, mimeMap, nameMap, priorityMap);
        }
        return mFactory;
    }

    public  GenericProcessor createProcessor(String uri) {
        GenericProcessor cd = null;
        if (!TextUtils.isEmpty(uri)) {
            boolean isValid = false;
            // A URI missing from any one of the three maps is treated as unknown and yields null.
            if (mClassNameMap.containsKey(uri) && mMimeMap.containsKey(uri) && mPriorityMap.containsKey(uri))
                isValid = true;
            if (isValid) {
                String className = mClassNameMap.get(uri);
                if (!TextUtils.isEmpty(className)) {
                    try {
                        // Map values are simple class names resolved under PACKAGE_NAME, so
                        // "MediaProcessor" loads com.welrerio.monitor.processor.MediaProcessor.
                        // newInstance needs an accessible no-argument constructor.
                        cd = (GenericProcessor) (Class.forName(PACKAGE_NAME + className)).newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return cd;
                    }
                    String mime = mMimeMap.get(uri);
                    // The priority is unboxed here, which is safe only because containsKey was
                    // checked above and the maps hold no null values.
                    int priority = mPriorityMap.get(uri);
                    cd.setContext(mContext);
                    cd.setPriority(priority);
                    cd.setMime(mime);
                    // Context, priority, mime and URI are all set before the processor is
                    // returned, so callers get a fully configured instance.
                    cd.setUri(Uri.parse(uri));
                }
            }
        }
        return cd;
    }
    
    public  GenericProcessor createCustomedProcessor(String uri,String monitorCols, String indexCols) {
        GenericProcessor cd = createProcessor(uri);
        // Casts the result to DatabaseProcessor; a URI that maps to another processor type fails
        // at this cast, and one that yields no processor gives null.
        if (cd != null) {
            ((DatabaseProcessor)cd).setMonitorColumns(monitorCols);
            ((DatabaseProcessor)cd).setIndexColumns(indexCols);
        }
        return cd;
    }
    
}
