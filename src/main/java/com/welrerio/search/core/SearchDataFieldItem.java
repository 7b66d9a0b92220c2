/*
 * Holds one field's value, its comma-separated type text and an ignoreInsert flag. All three are
 * public and mutable, so SearchData can change a stored value in place.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.SearchUtil;

import java.io.Serializable;

public class SearchDataFieldItem implements Serializable{

    public String fieldValue;

    public String fieldType;

    public boolean ignoreInsert;

    private static final long serialVersionUID = 1L;

    public SearchDataFieldItem(String fieldValue, String fieldType) {
        this(fieldValue, fieldType, false);
    }
    
    public SearchDataFieldItem(String fieldValue, String fieldType, boolean ignoreInsert){
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.ignoreInsert = ignoreInsert;
    }

    @Override
    public String toString() {
        return fieldValue + "/" + fieldType + "/" + ignoreInsert;
    }

    @Override
    public boolean equals(Object obj) {
        return SearchUtil.equals(this, obj);
    }

    @Override
    public int hashCode() {
        // Combines the type, value and flag using null-safe hashes, with 1231 and 1237 for true
        // and false as Boolean.hashCode does; changing a field after the item is stored changes
        // its hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + (fieldType == null ? 0 : fieldType.hashCode());
        result = prime * result + (fieldValue == null ? 0 : fieldValue.hashCode());
        result = prime * result + (ignoreInsert ? 1231 : 1237);
        return result;
    }
}
