/*
 * Builds a tree of searchable records. Each node keeps named field values with comma-separated
 * type tags, plus string attributes such as uri, mime and type. Children are made through
 * newChild, so each child points back to its parent. A field's effective types are its own tags
 * joined with the type attribute of its node and of every ancestor, and getFields uses these to
 * pick, across the whole tree, the values that carry a given type. Walks go through
 * SearchDataTraverseService with a traverser, and buildDocument turns the tree into a
 * SearchDocument the same way.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.core.extractors.SearchDataExtractorTraveser;
import com.welrerio.search.util.SearchUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final static String TYPE = "type";

    public final static String TYPE_CONJUNCTION = ","; // conjunction

    public final static String DEFAULTHIGHLIGHT = "default_highlight";

    public final static String HIGHLIGHT = "highlight";

    /**
     * Set once any value here has been cut short by addField; it is never reset and plays no part
     * in equals or hashCode.
     */
    public boolean isLarge = false;

    public final static String RESOURCE_ID = "resource_id";

    public final static String URI = "uri";

    public final static String PATH = "data_path";

    public final static String MIME = "mime";
    private final static int fieldValueSize = 500;
    private final Map<String, String> _attributes = new HashMap<String, String>();

    /**
     * One item per field name, so adding a field again under the same name replaces the earlier
     * value, type and flag.
     */
    private final Map<String, SearchDataFieldItem> _values = new HashMap<String, SearchDataFieldItem>();

    /**
     * Null until the first newChild call; children keep insertion order.
     */
    private List<SearchData> _children;

    private SearchData _parent;

    public SearchData() {
    }

    /**
     * Only newChild calls this, so every child has a non-null parent and a root node has none.
     */
    private SearchData(SearchData parent) {
        if (parent == null) {
            throw new IllegalArgumentException("parent must not be null");
        }

        _parent = parent;
    }

    /**
     * Updates an existing field in place and keeps its type and ignoreInsert flag. A new name is
     * added with no type of its own, so only the type attributes of the node and its ancestors
     * apply to it. Unlike addField, this rejects a null value.
     */
    public void setFieldValue(String fieldName, String fieldValue) {
        if (fieldValue == null) {
            throw new IllegalArgumentException("fieldValue must not be null");
        }

        if (fieldName == null) {
            throw new IllegalArgumentException("fieldName must not be null");
        }

        SearchDataFieldItem item = _values.get(fieldName);

        if (item == null) {
            addField(fieldName, fieldValue, null);
        } else {
            item.fieldValue = fieldValue;
        }
    }

    public void addField(String fieldName, String fieldValue, String fieldType) {
        addField(fieldName, fieldValue, fieldType, false);
    }

    public void addField(String fieldName, String fieldValue, String fieldType, boolean ignoreInsert) {
        if (fieldName == null) {
            throw new IllegalArgumentException("fieldName must not be null");
        }
        // A null value is skipped silently and leaves any existing field under that name as it
        // was.
        if (fieldValue != null) {
            int len = fieldValue.length();
            // Shortening happens only while the static flag ScreenStateReceiver.mScreenOn is true;
            // otherwise the full text is stored. Example: a 700-character value becomes at most
            // its first 500 characters that are not spaces, tabs or line breaks.
            if (len > fieldValueSize && ScreenStateReceiver.mScreenOn) {
                fieldValue = getNoBlankStr(fieldValue, fieldValueSize);
                this.isLarge = true;
            }
            _values.put(fieldName, new SearchDataFieldItem(fieldValue, fieldType, ignoreInsert));
        }
    }

    public void addWordContent(String fieldName, String fieldValue) {
        addField(fieldName, fieldValue, "word_content");
    }

    public void setLastModifiedTime(String fieldName, long lastModified) {
        if (lastModified < 0)
            throw new IllegalArgumentException("lastModified must not be negative");
        addField(fieldName, new Long(lastModified).toString(), "time");
    }

    public void setSize(String fieldName, long size) {
        if (size < 0) {
            throw new IllegalArgumentException("size must not be negative");
        }

        addField(fieldName, new Long(size).toString(), "size");
    }

    /**
     * Read-only view over the live map, so later addField calls show through it.
     */
    public Map<String, SearchDataFieldItem> values() {
        return Collections.unmodifiableMap(_values);
    }

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeValue == null) {
            throw new IllegalArgumentException("attributeValue must not be null");
        }

        if (attributeName == null) {
            throw new IllegalArgumentException("attributeName must not be null");
        }

        _attributes.put(attributeName, attributeValue);
    }

    public String getAttribute(String attributeName) {
        return _attributes.get(attributeName);
    }

    public void setResourceID(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }

        _attributes.put(RESOURCE_ID, id);
    }

    public String getResourceID() {
        return _attributes.get(RESOURCE_ID);
    }

    public void setUri(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }

        _attributes.put(URI, uri);
    }

    public String getUri() {
        return _attributes.get(URI);
    }

    public void setMime(String mime) {
        if (mime == null) {
            throw new IllegalArgumentException("mime must not be null");
        }

        _attributes.put(MIME, mime);
    }

    public String getMime() {
        return _attributes.get(MIME);
    }

    /**
     * Adds this node's own type tags, then recurses up through each ancestor, so result ends up
     * holding the union of tags from this node to the root; the same set that was passed in is
     * returned.
     */
    public Collection<String> getType(HashSet<String> result) {
        String typeString = _attributes.get(TYPE);
        addType(result, SearchDataUtil.splitType(typeString));

        if (_parent != null) {
            _parent.getType(result);
        }
        return result;
    }

    private String[] getFieldTypeWithoutParent(String fieldName) {
        String typeString = _values.get(fieldName).fieldType;
        return SearchDataUtil.splitType(typeString);
    }

    /**
     * Example: a field tagged "Highlight" on a child whose parent has type "content, Message"
     * yields {highlight, content, message}, because splitType trims and lowercases each tag.
     */
    public Collection<String> getFieldType(String fieldName) {
        if (fieldName == null) {
            throw new IllegalArgumentException("fieldName must not be null");
        }

        HashSet<String> result = new HashSet<String>();
        addType(result, getFieldTypeWithoutParent(fieldName));
        addType(result, getType(result));
        return result;
    }

    /**
     * Stored tags are all lowercase, so a type argument containing capitals never matches.
     */
    public boolean containType(String fieldName, String type) // case sensitive
    {
        Collection<String> types = getFieldType(fieldName);
        return types.contains(type);
    }

    private void addType(Collection<String> result, Collection<String> parentTypes) {
        for (String s : parentTypes) {
            result.add(s);
        }
    }

    private void addType(Collection<String> result, String type[]) {
        for (String s : type) {
            result.add(s);
        }
    }

    /**
     * Links both ways: the child keeps this node as its parent and is appended to this node's
     * child list.
     */
    public SearchData newChild() {
        SearchData searchData = new SearchData(this);

        if (_children == null) {
            _children = new LinkedList<SearchData>();
        }

        _children.add(searchData);

        return searchData;
    }

    public List<SearchData> children() {
        return _children;
    }

    /**
     * Returns field values, not names: first those typed default_highlight, then those typed
     * highlight, from this node and all its descendants; a field carrying both tags appears in
     * both parts.
     */
    public List<String> getHighlightFields() {
        List<String> result = new LinkedList<String>();
        result.addAll(getFields(DEFAULTHIGHLIGHT));
        result.addAll(getFields(HIGHLIGHT));
        return result;
    }

    public List<String> getFields(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }

        SearchDataTypeTraverser traverser = new SearchDataTypeTraverser(type);
        SearchDataTraverseService.traverseSearchData(this, traverser);
        return traverser.result;
    }

    /**
     * Looks only at the direct children of each listed node; grandchildren are not searched.
     */
    private List<SearchData> getChildrenByUri(List<SearchData> searchDataList, String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }

        if (searchDataList == null) {
            throw new IllegalArgumentException("searchDataList must not be null");
        }

        List<SearchData> result = new LinkedList<SearchData>();

        for (SearchData searchData : searchDataList) {
            List<SearchData> children = searchData.children();
            if (children != null) {
                for (SearchData child : children) {
                    if (uri.equals(child.getAttribute(URI))) {
                        result.add(child);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Keeps list order, and skips nodes that lack the field instead of adding null.
     */
    private List<String> getValuesByFieldName(List<SearchData> searchDataList, String queryFieldName) {
        if (queryFieldName == null) {
            throw new IllegalArgumentException("queryFieldName must not be null");
        }

        if (searchDataList == null) {
            throw new IllegalArgumentException("searchDataList must not be null");
        }

        List<String> result = new LinkedList<String>();

        for (SearchData searchData : searchDataList) {
            String value = searchData.getFieldValue(queryFieldName);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    public String getFieldValue(String queryFieldName) {
        if (queryFieldName == null) {
            throw new IllegalArgumentException("queryFieldName must not be null");
        }
        SearchDataFieldItem item = _values.get(queryFieldName);
        return item == null ? null : item.fieldValue;
    }

    /**
     * The extractor visits every field in the tree, and its document field holds the result once
     * the walk ends.
     */
    public SearchDocument buildDocument() {
        SearchDataExtractorTraveser traverser = new SearchDataExtractorTraveser();
        SearchDataTraverseService.traverseSearchData(this, traverser);
        return traverser.document;
    }

    /**
     * Parent and isLarge are left out, so hashing only runs downward and a child never re-enters
     * its parent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _attributes.hashCode();
        result = prime * result + SearchUtil.hashCode(_children);
        result = prime * result + _values.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchData other = (SearchData) obj;

        if (!_attributes.equals(other._attributes)) {
            return false;
        }
        // Children compare as ordered lists; a node with no list is not equal to one with an empty
        // list.
        if (_children == null) {
            if (other._children != null) {
                return false;
            }
        } else if (!_children.equals(other._children)) {
            return false;
        }

        if (!_values.equals(other._values)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints attributes, then fields, then children recursively, but not the parent, so a
        // child's text never loops back up.
        StringBuilder buffer = new StringBuilder(getClass().getName()).append(":");
        buffer.append(_attributes);
        buffer.append(_values);
        buffer.append(_children);
        return buffer.toString();
    }

    // Copies up to len characters of str, skipping tabs, line breaks and spaces
    private String getNoBlankStr(String str, int len) {
        // count is both the next write position in res_array and the number of characters kept,
        // and the loop stops once it reaches len. Example: "a b\tc" with len 2 gives "ab".
        int count = 0;
        int str_len = str.length();

        char[] origin_array = str.toCharArray();
        char[] res_array = new char[len];

        for (int i = 0; i < str_len; i++) {
            if (len > count) {
                if (('\t' != origin_array[i]) && ('\r' != origin_array[i]) && ('\n' != origin_array[i])
                        && (' ' != origin_array[i])) {
                    res_array[count] = origin_array[i];
                    count++;
                }
                continue;
            }
            break;
        }
        return String.valueOf(res_array, 0, count);
    }
}
