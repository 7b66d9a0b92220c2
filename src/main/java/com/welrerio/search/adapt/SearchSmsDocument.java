/*
 * Adds stored, analyzed sender and receiver fields and a stored-only thread ID to SearchDocument
 * for text messages.
 */
package com.welrerio.search.adapt;

import org.apache.lucene.document.Field;

public class SearchSmsDocument extends SearchDocument {
	public static final String SENDER_FIELD = "sender";
	public static final String RECEIVER_FIELD = "receiver";
	/**
	 * 通信地址额外字段
	 */
	public static final String THREAD_ID_FIELD = "thread_id";
	
	
	/**
	 * 从预近定义的搜索范围定义中收集所有可搜索字段
	 * 
	 * @return 可搜索字段
	 */
	private static String[] getSearchableFields() {
		// The content fields plus title, sender and receiver.
		return new String[] { CONTENT_FIELD, WORD_CONTENT_FIELD, TITLE_FIELD,
				SENDER_FIELD, RECEIVER_FIELD};
	}
	
	public void setSender(String sender) {
		setField(new Field(SENDER_FIELD, sender, Field.Store.YES,
				Field.Index.ANALYZED));
	}
	
	public String getSender() {
		return getFieldValue(SENDER_FIELD);
	}

	public void setReceiver(String receiver) {
		setField(new Field(RECEIVER_FIELD, receiver, Field.Store.YES,
				Field.Index.ANALYZED));
	}

	public String getReceiver() {
		return getFieldValue(RECEIVER_FIELD);
	}

	public void setThreadID(long threadid) {
		// Stored but not indexed, so it can be read back from hits but not searched.
		setField(new Field(THREAD_ID_FIELD, Long.toString(threadid), Field.Store.YES,
				Field.Index.NO));
	}

	public long getThreadID() {
		// A missing or unparsable thread ID reads as 0.
		long id = 0;
		try{
			id = Long.parseLong(getFieldValue(THREAD_ID_FIELD));
		}catch (Exception e) {
		}
		return id;
	}
}
