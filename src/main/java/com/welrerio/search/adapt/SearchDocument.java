/*
 * Wraps a Lucene Document so that search items of different kinds share one set of named fields,
 * with each setter choosing whether a value is stored, indexed and analyzed. Writes go through
 * setField(Field), which replaces the value of an existing same-named field instead of adding a
 * second one. setMime, and for application entries setLocation, must come before setResourceID and
 * setUserID, because both recompute the _id field from these values. updateBoost folds the mime
 * boost and the modification time into the document boost and records the result in the frq field.
 */
package com.welrerio.search.adapt;

import com.welrerio.search.core.MimeBoostTable;
import com.welrerio.search.core.SearchBuiltinMimes;
import com.welrerio.search.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;

public class SearchDocument implements Serializable {

	private static final long serialVersionUID = 110572358086742607L;

	// predefine lucene field
	public static final String RESOURCE_ID_FIELD = "resource_id";
	public static final String LAST_MODIFIED_TIME_FIELD = "time";
	public static final String INTERNAL_ID_FIELD = "_id";
	public static final String CONTENT_FIELD = "content";
	public static final String TITLE_FIELD = "title";
	public static final String USER_ID_FIELD = "user_id";
	public static final String SIZE_FIELD = "size";
	public static final String LAUNCH_URI_FIELD = "launch_uri";
	public static final String WORD_CONTENT_FIELD = "word_content";
	public static final String MIME_FIELD = "mime";
	public static final String NAME_FIELD = "name";
	public static final String SUBJECT_FIELD = "subject";
	public static final String SORT_FIELD_POSTFIX = "ForSort";
    public static final String TYPE_FIELD = "type";
    /**
     * 通话记录额外字段，暂作为短信息的一个拓展字段
     */
    public static final String DURATION_FIELD = "duration";
    /**
     * 事件额外字段，保存事件的起止时间
     */
    public static final String DISPLAY_DATE_FIELD = "display_date";
    
    public static final String LOCATION_FIELD = "location";
    
    public static final String FREQUENCY_FIELD = "frq";

	/** 固定长度字段，固定到 field定义里面 */
	public static final Map<String, Integer> FIXED_LEN_FIELDS = new HashMap<String, Integer>();
	static {
		// fixLength passes values of these fields to StringUtil.valueOfString with the listed
		// length.
		FIXED_LEN_FIELDS.put(SIZE_FIELD, 11);
		FIXED_LEN_FIELDS.put(LAST_MODIFIED_TIME_FIELD, 14);
		FIXED_LEN_FIELDS.put(DURATION_FIELD, 6);
	};
	
	/** 搜索范围，所有 content和word_content字段自动见如搜索范围 */
	public final static String[] SEARCHABLE_FIELDS = getSearchableFields();
	
	/**
	 * Kept on this object only, not as a field of the Lucene document; it stays 0 until
	 * setLuceneInternalID is called.
	 */
	protected int _luceneInternalID = 0;

	/** 内部的Lucene文档 */
	protected Document _doc;

	public SearchDocument() {
		_doc = new Document();
	}

	public SearchDocument(Document d) {
		_doc = d;
	}

	public void setLuceneInternalID(int id) {
		_luceneInternalID = id;
	}

	public int getLuceneInternalID() {
		return _luceneInternalID;
	}

	public Document getDocument() {
		return _doc;
	}

	public void setLocation(String uri) {
		setIndexedField(LOCATION_FIELD, uri, true, false);
	}

	public void setResourceID(String resourceID) {
		setIndexedField(RESOURCE_ID_FIELD, resourceID, true, false);
		setInternalID();
	}

	public String getResourceID() {
		return getFieldValue(RESOURCE_ID_FIELD);
	}

	public void setUserID(String userID) {
		setIndexedField(USER_ID_FIELD, userID, true, false);
		setInternalID();
	}

	public String getUserID() {
		return getFieldValue(USER_ID_FIELD);
	}

	public void setTitle(String title) {
		setIndexedField(TITLE_FIELD, title, true, false);
	}

	public String getTitle() {
		return getFieldValue(TITLE_FIELD);
	}

	public void setLaunchURI(String uri) {
		setNonIndexedField(LAUNCH_URI_FIELD, uri, true);
	}

	public String getLaunchURI() {
		return getFieldValue(LAUNCH_URI_FIELD);
	}

	public void setContent(String content) {
		setIndexedField(CONTENT_FIELD, content, false, true);
	}

	public String getContent() {
		return getFieldValue(CONTENT_FIELD);
	}

	public void setCharContent(String content) {
		setIndexedField(WORD_CONTENT_FIELD, content, false, true);
	}

	public String getCharContent() {
		return getFieldValue(WORD_CONTENT_FIELD);
	}

	public void setMime(String mime) {
		setIndexedField(MIME_FIELD, mime, true, false);
	}

	public String getMime() {
		return getFieldValue(MIME_FIELD);
	}

    public void setType(String mime) {
        setIndexedField(TYPE_FIELD, mime, true, true);
    }

    public String getType() {
        return getFieldValue(TYPE_FIELD);
    }

	public String getSize() {
		return getFieldValue(SIZE_FIELD);
	}

	public void setSize(long fileSize) {
		setIndexedField(SIZE_FIELD, (new Long(fileSize)).toString(), true,
				false);
	}

	public void setLastModifiedTime(long millSecond) {
		setIndexedField(LAST_MODIFIED_TIME_FIELD, Long.toString(millSecond),
				true, false);
	}

	/**
	 * A missing, empty or unparsable value gives 0.
	 */
	public long getLastModifiedTime() {
		String time_str = getFieldValue(LAST_MODIFIED_TIME_FIELD);
		long time = 0;
		try {
			if ((time_str != null) && (time_str.length() != 0)) {
				time = Long.parseLong(time_str);
			}
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * 设置与一个多媒体数据相应的数据库内唯一ID
	 * 
	 */
	private void setInternalID() {
		// The mime must already be set, since equalsIgnoreCase is called on it. Application
		// entries are keyed by location instead of resource ID.
		String mime = getMime();
		String id;
		
		if(mime.equalsIgnoreCase(SearchBuiltinMimes.APP.mime))
		{
			String uri = this.getLocation();
			id = SearchDocument.generateInternalID(this.getUserID(),uri);
		}
		else
		{
			id = SearchDocument.generateInternalID(this.getUserID(),this.getResourceID());
		}
		// Indexed without analysis, so the whole ID matches as one term, as SearchIDTerm expects.
		setIndexedField(INTERNAL_ID_FIELD, id, true, false);
	}
	
	/**
	 * 获得数据的数据库内唯一ID
	 * 
	 * 对于多媒体应该使用resourceID，对于应用数据应该使用Uri
	 * 
	 * @param userID
	 * @param resourceID
	 */
	public static String generateInternalID(String userID, String resourceID) {
		if(userID != null)
		{
			return (userID + "/" + resourceID);
		}
		else
		{
			return resourceID;
		}
	}	
	
	public String getInternalID() {
		return getFieldValue(INTERNAL_ID_FIELD);
	}
	
	
	
	public String getLocation() {
		return getFieldValue(LOCATION_FIELD);
	}
	
	public void setFrequency(long frq){
		this.setIndexedField(FREQUENCY_FIELD, String.valueOf(frq), true, false);
	}
	
	/**
	 * 用于应用搜索结果排序
	 */
	public long getFrequency(){
		// Long.parseLong throws NumberFormatException when frq was never set, so call updateBoost
		// or setFrequency first.
		String frq = getFieldValue(FREQUENCY_FIELD);
		return Long.parseLong(frq);
	}
	
	/**
	 * 更新搜索结果排序因子
	 */
	public void updateBoost()
	{
		// getBoost starts from the current document boost, so a second call builds on the first
		// result.
		_doc.setBoost(getBoost());
	}
	
	protected float getBoost()
	{
		float f = _doc.getBoost();

		long time = this.getLastModifiedTime();
		Date dt;
		if (time == 0)
		{
			// A missing time falls back to the current date.
			dt = new Date();
		}
		else
		{
			dt = new Date(time);
		}
		
		Float mime_boost = MimeBoostTable.getBoostFactor(this.getMime());
		

		// The mime boost dominates, and month (0 to 11), day and hour only order entries within
		// it. E.g. boost 1, mime factor 2, 15 March 10:00: 3*1000000 + 2*10000 + 15*100 + 10 =
		// 3021510.
		f = (f+mime_boost)*1000000 + dt.getMonth() * 10000 + dt.getDate() * 100 + dt.getHours();
		
		// Side effect: the frq field stores the truncated value, which is used to order
		// application results.
		this.setFrequency((long)f);
		
		return f;
	}

	public void setNonIndexedField(String fieldName, String fieldValue,
			boolean store) {
		// With store false the value is neither stored nor indexed, so it is dropped.
		if (fieldValue != null && store) {
			setField(new Field(fieldName, fieldValue, Field.Store.YES,
					Field.Index.NO));
		}
	}

	public void setIndexedField(String fieldName, String fieldValue,
			boolean store, boolean tokenized) {
		if (fieldValue != null) {
			// fix the length of the number fields
			String newfieldValue = fixLength(fieldName, fieldValue);
			// Tokenized values go through the analyzer; other values are indexed as one exact
			// term.
			setField(new Field(fieldName, newfieldValue, store ? Field.Store.YES : Field.Store.NO, tokenized ? Field.Index.ANALYZED : Field.Index.NOT_ANALYZED));
		}
	}

	private String fixLength(String fieldName, String fieldValue) {
		return FIXED_LEN_FIELDS.containsKey(fieldName) ?
				StringUtil.valueOfString(fieldValue, FIXED_LEN_FIELDS.get(fieldName)) : fieldValue;
	}
	
	public void setField(String fieldName, String fieldValue,
			FieldAttribute att) {
		if (fieldValue != null) {
			// fix the length of the number fields
			String newfieldValue = fixLength(fieldName, fieldValue);
			// Indexed values are trimmed, but non-indexed ones are stored untrimmed.
			if (att.indexed) {
				setIndexedField(fieldName, newfieldValue.trim(), att.store,
						att.tokenized);
				if(att.sort && att.tokenized){ //if set sort, add a untokenized sort field
					// For example, title also gets titleForSort, unstored and unanalyzed, so
					// sorting uses the whole value.
					setIndexedField(fieldName + SearchDocument.SORT_FIELD_POSTFIX, newfieldValue.trim(), false, false);
				}
			} else {
				setNonIndexedField(fieldName, newfieldValue, att.store);
			}
		}
	}

	protected void setField(Field field) {
		// When a field of this name exists, only its value is replaced. The new field's store and
		// index flags are not applied, and any later same-named fields are left alone.
		Field old_field = _doc.getField(field.name());
		if (old_field == null) {
			_doc.add(field);
		} else {
			old_field.setValue(field.stringValue());
		}
	}

	public String getFieldValue(String fieldName) {
		Field f = _doc.getField(fieldName);
		return (f == null) ? null : f.stringValue();
	}

	/**
	 * 从预近定义的搜索范围定义中收集所有可搜索字段
	 * 
	 * @return 可搜索字段
	 */
	private static String[] getSearchableFields() {
		return new String[] { CONTENT_FIELD, WORD_CONTENT_FIELD };
	}

	/**
	 * Writes one name:value line per field, in document order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		List<Fieldable> fds = _doc.getFields();

		for (Fieldable f : fds) {
			sb.append(f.name());
			sb.append(":");
			sb.append(f.stringValue());
			sb.append("\n");
		}

		return sb.toString();
	}
}
