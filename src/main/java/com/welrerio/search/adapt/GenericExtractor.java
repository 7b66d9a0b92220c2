/*
 * Reads an Android content provider row, and rows nested under it, into a SearchData tree by
 * following an XML schema loaded from a raw resource, and can write such a tree back through
 * inserts. extractData parses and caches the schema, then extractNode walks its root element:
 * plain child elements become fields read from the current row, and elements with a uri attribute
 * list sub-rows through extractSubNode, which recurses into extractNode for each one. insertData
 * inserts a node's values, then each child under the URI the provider returned. init must run
 * first, since every provider and resource access uses the shared static context.
 */
package com.welrerio.search.adapt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.core.SearchData;
import com.welrerio.search.core.SearchDataFieldItem;
import com.welrerio.search.core.extractors.AbstractExtractor;
import com.welrerio.search.core.extractors.IncompatibleSchemaFormatException;
import com.welrerio.search.util.BaseSearchException;
import com.welrerio.search.util.LoggerFactory;
import com.welrerio.search.util.Mime;
import com.welrerio.search.util.OperationFailedException;
import com.welrerio.search.util.ResourceNotExistException;
import com.welrerio.search.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenericExtractor extends AbstractExtractor {
    /** 应用程序上下文对象 */
    protected static Context _context;

    /**
     * 初始化
     *
     * @param context
     *            应用程序上下文对象
     */
    public static void init(Context context) {
        // Shared by every instance; getSchema, insertData and both extraction paths dereference
        // it, so it must be set before any of them is called.
        _context = context;
    }

    /**
     * _mime and _rootUri are filled by loadSchema, so getMime and getUri return null until a
     * schema has been read successfully.
     */
    private Mime _mime;
    private String _rootUri;

    /**
     * Raw resource ID of the schema XML, opened through the context's Resources.
     */
    private int _schemaID;
    private Document _schema;

    public GenericExtractor(int schemaID) {
        _schemaID = schemaID;
    }

    private Document getSchema() throws BaseSearchException {
        if (_schema != null) {
            return _schema;
        }

        // The schema is parsed once and cached in _schema. A parse or validation failure leaves
        // it null, so the next call reads the resource again.
        InputStream input = _context.getResources().openRawResource(_schemaID);

        try {
            _schema = XMLUtil.parseDocument(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // A close failure is only logged; a document that parsed is still kept.
                LoggerFactory.logger.error(getClass(), e);
            }
        }

        // Validation runs after parsing; if the mime, description or uri attribute is missing, the
        // cached document is dropped before the exception propagates.
        try {
            loadSchema();
        } catch (IncompatibleSchemaFormatException e) {
            _schema = null;
            throw e;
        }
        return _schema;
    }

    /**
     * 获取对象的mime对象
     *
     * @return Mime对象
     */
    public Mime getMime() {
        return _mime;
    }

    /**
     * The root element's package attribute may be empty, but mime, description and uri must not
     * be.
     */
    private void loadSchema() throws IncompatibleSchemaFormatException {
        Element root = _schema.getDocumentElement();

        String mimeString = XMLUtil.getNodeAttribute(root, "mime");
        String description = XMLUtil.getNodeAttribute(root, "description");
        String pack = XMLUtil.getNodeAttribute(root, "package");
        validateNonEmpty(mimeString, "mime");
        validateNonEmpty(description, "description");

        _mime = new Mime(mimeString, description, pack);

        _rootUri = XMLUtil.getNodeAttribute(root, "uri");
        validateNonEmpty(_rootUri, "uri");
    }

    private void validateNonEmpty(String s, String msg) throws IncompatibleSchemaFormatException {
        if (StringUtil.isEmpty(s)) {
            throw new IncompatibleSchemaFormatException(msg + " can not be empty");
        }
    }

    @Override
    public String insertData(SearchData data) {
        String resID = data.getResourceID();
        if (StringUtil.isEmpty(resID)) {
            return null;
        }

        String rootUri = getRootUri(resID);
        return insertData(data, Uri.parse(rootUri));
    }

    public static String getRootUri(String uri) {
        return uri.substring(0, uri.lastIndexOf("/"));
    }

    private String insertData(SearchData data, Uri rootUri) {
        // insert the root node
        ContentValues values = buildValues(data);
        // Each child is inserted under the URI returned for its parent. If insert returns null,
        // nothing more is inserted and null is returned.
        Uri uri = _context.getContentResolver().insert(rootUri, values);
        if (uri == null) {
            return null;
        }

        // call insertData recursively to insert the child data
        List<SearchData> children = data.children();
        if (children != null) {
            for (SearchData child : children) {
                Uri childUri = buildSuburi(uri, child.getUri());
                insertData(child, childUri);
            }
        }

        return uri.toString();
    }

    /**
     * Copies every field not marked ignoreInsert into ContentValues under its field name, as a
     * string value.
     */
    private ContentValues buildValues(SearchData data) {
        Map<String, SearchDataFieldItem> map = data.values();
        Set<Map.Entry<String, SearchDataFieldItem>> entrys = map.entrySet();
        ContentValues values = new ContentValues();

        for (Map.Entry<String, SearchDataFieldItem> entry : entrys) {
            String fieldName = entry.getKey();
            SearchDataFieldItem item = entry.getValue();
            
            if (!item.ignoreInsert)
            {
            	values.put(fieldName, item.fieldValue);
            }
        }

        return values;
    }

    @Override
    public SearchData extractData(String uriString) throws BaseSearchException {
        SearchData data = new SearchData();
        Document schema = getSchema();

        Element root = schema.getDocumentElement();
        extractNode(data, root, Uri.parse(uriString));
        onEnd(data);
        return data;
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void onEnd(SearchData data) throws BaseSearchException {
    }

    /**
     * Overridable lookup of the single row at uri, with no projection, selection or sort order.
     * extractSubNode's listing query does not go through it.
     */
    protected Cursor query(ContentResolver resolver, Uri uri) {
        return resolver.query(uri, null, null, null, null);
    }

    /**
     * Fills searchData from the one row at uri and recurses for nested rows. It is called for the
     * root and again for each sub-row.
     */
    private void extractNode(SearchData searchData, Node schemaNode, Uri uri)
            throws ResourceNotExistException, OperationFailedException {
        // copy attributes
        copyNodeAttributes(searchData, schemaNode);

        // set resource_id attribute
        searchData.setAttribute(SearchDocument.RESOURCE_ID_FIELD, uri
                .toString());

        // query the row
        Cursor cursor = null;

        try {
            cursor = query(_context.getContentResolver(), uri);
            // A null cursor and an empty result are both reported as a missing resource. Only the
            // first row is read.
            if (cursor == null || cursor.getCount() == 0) {
                throw new ResourceNotExistException(uri.toString());
            }
            cursor.moveToNext();

            // extract all of its children
            NodeList childNodes = schemaNode.getChildNodes();
            int len = childNodes.getLength();

            for (int i = 0; i < len; i++) {
                Node currentNode = childNodes.item(i);

                // Text and comment nodes between elements are skipped.
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    // check whether need to recurse into child uri
                    String suburiString = XMLUtil.getNodeAttribute(currentNode,
                            "uri");
                    if (StringUtil.isEmpty(suburiString)) {
                        // this node's data is directly query from the
                        // resource data
                        String fieldName = currentNode.getNodeName();
                        // The element's name doubles as the cursor column name;
                        // getColumnIndexOrThrow throws IllegalArgumentException if the row has no
                        // such column.
                        String fieldValue = getContentValue(cursor, fieldName);
                        String fieldType = XMLUtil.getNodeAttribute(
                                currentNode, "type");

                        // 如果是media资源，所有的时标统一为毫秒为单位
                        if ("media".equals(uri.getAuthority())
                                && "time".equals(fieldType) && fieldValue != null) {
                            // Media providers store times in seconds, so three zeros are appended
                            // to get milliseconds. A null value stays null.
                            fieldValue += "000";
                        }

                        searchData.addField(fieldName, fieldValue, fieldType);
                    } else {
                        // extract the recursive node
                        Uri suburi = buildSuburi(uri, suburiString);
                        // The same schema element is reused for every sub-row, so its attributes
                        // and children describe each nested item.
                        extractSubNode(searchData, suburi, currentNode);
                    }
                }
            }
        } catch (IllegalStateException e) {
            throw new OperationFailedException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void copyNodeAttributes(SearchData searchData, Node schemaNode) {
        NamedNodeMap attributes = schemaNode.getAttributes();
        int length = attributes.getLength();

        for (int i = 0; i < length; i++) {
            Node item = attributes.item(i);

            String attributeName = item.getNodeName();
            String attributeValue = item.getNodeValue();

            searchData.setAttribute(attributeName, attributeValue);
        }
    }

    private void extractSubNode(SearchData searchData, Uri uri, Node schemaNode)
            throws ResourceNotExistException, OperationFailedException {
        Cursor cursor = null;

        try {
            cursor = _context.getContentResolver().query(uri, null, null, null,
                    null);
            // A null cursor produces no children rather than an error.
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor
                        .getColumnIndexOrThrow("_id"));

                SearchData sd = searchData.newChild();

                extractNode(sd, schemaNode, Uri.withAppendedPath(uri, id));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String getContentValue(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(columnIndex);
    }

    /**
     * insertData and extractNode both resolve child URIs here.
     */
    private static Uri buildSuburi(Uri parent, String suburistring) {
        Uri uri;
        if (suburistring.startsWith("content://")) {
            uri = Uri.parse(suburistring);
        } else {
            uri = Uri.withAppendedPath(parent, suburistring);
        }
        return uri;
    }

    public String getUri() {
        return _rootUri;
    }
}
