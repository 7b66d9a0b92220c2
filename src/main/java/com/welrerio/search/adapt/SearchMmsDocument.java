/*
 * Adds stored, analyzed sender, receiver and cc fields to SearchDocument for multimedia messages.
 * Each setter replaces an earlier value through setField.
 */
package com.welrerio.search.adapt;

import org.apache.lucene.document.Field;

public class SearchMmsDocument extends SearchDocument {
	public static final String SENDER_FIELD = "sender";
	public static final String RECEIVER_FIELD = "receiver";
	public static final String CC_FIELD = "cc";
	
	public void setSender(String sender) {
		setField(new Field(SENDER_FIELD, sender, Field.Store.YES,
				Field.Index.ANALYZED));
	}

	public void setReceiver(String receiver) {
		setField(new Field(RECEIVER_FIELD, receiver, Field.Store.YES,
				Field.Index.ANALYZED));
	}

	public void setCC(String cc) {
		setField(new Field(CC_FIELD, cc, Field.Store.YES, Field.Index.ANALYZED));
	}

	public String getSender() {
		return getFieldValue(SENDER_FIELD);
	}

	public String getReceiver() {
		return getFieldValue(RECEIVER_FIELD);
	}

	public String getCC() {
		return getFieldValue(CC_FIELD);
	}

	/**
	 * 从预近定义的搜索范围定义中收集所有可搜索字段
	 * 
	 * @return 可搜索字段
	 */
	private static String[] getSearchableFields() {
		// The content fields plus title and the three address fields above.
		return new String[] { CONTENT_FIELD, WORD_CONTENT_FIELD, TITLE_FIELD,
				SENDER_FIELD, RECEIVER_FIELD, CC_FIELD };
	}

}
