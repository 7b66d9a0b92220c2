/*
 * Gathers a SearchData's field values by field type during traversal and turns them into a
 * SearchDocument, exposed through the public document field. onField appends each value to a
 * buffer for every type the field is registered under. onEnd builds the document with attributes
 * from FieldAttributeManager, then sets the MIME type, the resource ID, the data_path location and
 * a launch URI.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.adapt.FieldAttribute;
import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.core.FieldAttributeManager;
import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataFieldItem;
import com.welrerio.search.core.SearchDataTraverser;
import com.welrerio.search.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects the field values of a SearchData by field type and builds a SearchDocument from them.
 */
public class SearchDataExtractorTraveser implements SearchDataTraverser {
    
    /**
     * Maps each type name to its newline-joined values. It is never cleared, so one instance
     * accumulates the values of every SearchData it traverses.
     */
    private Map<String, StringBuilder> _fieldValueMap = new HashMap<String, StringBuilder>();
    
    @Override
    public void onStart(SearchData data) {
    }
    
    @Override
    public void onField(SearchData searchData, String fieldName,
            SearchDataFieldItem fieldItem) {
        String fieldValue = fieldItem.fieldValue;
        Collection<String> fieldTypes = searchData.getFieldType(fieldName);
        
        processField(fieldValue, fieldTypes, _fieldValueMap);    
    }
    
    private void processField(String fieldValue, Collection<String> fieldTypes, Map<String,StringBuilder> result) {
        for (String type : fieldTypes) {
            StringBuilder value = result.get(type);
            if (null == value) {
                value = new StringBuilder();
                result.put(type, value);
            }
            
            // The type's buffer is created even when the value is skipped, so empty values, or
            // values of 100000 characters or more, still yield an empty field of that type.
            if (StringUtil.isNotEmpty(fieldValue) 
                    && fieldValue.length() < 100000) {
                value.append(fieldValue);
                value.append("\n");
            }
        }
    }
    
    @Override
    public void onEnd(SearchData data) {
        document = buildDocument(_fieldValueMap);
        document.setMime(data.getMime());
        String resourceID = data.getResourceID();
        document.setResourceID(resourceID);
        String location = data.getFieldValue("data_path");
        if (StringUtil.isNotEmpty(location)) {
            document.setLocation(location);
        }
//        default the launch URI to the resource ID
        if (StringUtil.isEmpty(document.getLaunchURI())) {
            document.setLaunchURI(resourceID);
        }
    }
    
    private SearchDocument buildDocument(
            Map<String,StringBuilder> fieldValueMap) {
        SearchDocument document = new SearchDocument();
        Set<Map.Entry<String,StringBuilder>> fieldSet = fieldValueMap.entrySet();
        for (Map.Entry<String, StringBuilder> fieldNameValuePair : fieldSet) {
            String fieldName = fieldNameValuePair.getKey();
            String fieldValue = fieldNameValuePair.getValue().toString();
            FieldAttribute attribute = FieldAttributeManager.getFieldAttribute(fieldName);
            document.setField(fieldName, fieldValue, attribute);
        }
        return document;
    }

    /**
     * Null until onEnd runs; callers read the built document here.
     */
    public SearchDocument document;
}
