/*
 * Maps index field names to their store and tokenize attributes. The static block copies each pair
 * in fieldSet into a HashMap when the class loads. getFieldAttribute looks a name up there and
 * returns TOKENIZED_STORE_ATTRIBUTE for any name not listed, including null.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.FieldAttribute;
import com.welrerio.search.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class FieldAttributeManager {
	private FieldAttributeManager() {
	}

	private static FieldAttribute DEFAULT = FieldAttribute.TOKENIZED_STORE_ATTRIBUTE;

	public static FieldAttribute getFieldAttribute(String fieldName) {
		FieldAttribute attribute = _fieldAttributeTable.get(fieldName);
		if (attribute == null) {
			attribute = DEFAULT;
		}
		return attribute;
	}

	private static void registerFieldAttribute(String fieldName,
			FieldAttribute attribute) {
		// A repeated name overwrites the earlier entry.
		_fieldAttributeTable.put(fieldName, attribute);
	}

	/**
	 * Must stay declared above the static block: static initializers run in text order, so a later
	 * declaration would leave this map null when registerFieldAttribute runs.
	 */
	private static Map<String, FieldAttribute> _fieldAttributeTable = new HashMap<String, FieldAttribute>();

	private static Pair<String, FieldAttribute>[] fieldSet = new Pair[] {
			new Pair<String, FieldAttribute>(
					"title",
					FieldAttribute.UNTOKENIZED_STORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"content",
					FieldAttribute.TOKENIZED_NONSTORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"word_content",
					FieldAttribute.TOKENIZED_NONSTORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"resource_id",
					FieldAttribute.UNTOKENIZED_STORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"launch_uri",
					FieldAttribute.UNTOKENIZED_STORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"time",
					FieldAttribute.UNTOKENIZED_STORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"size",
					FieldAttribute.UNTOKENIZED_STORE_ATTRIBUTE),
			new Pair<String, FieldAttribute>(
					"name",
					FieldAttribute.TOKENIZED_NONSTORE_SORT_ATTRIBUTE), };
	static {
		for (Pair<String, FieldAttribute> fieldNameAttribute : fieldSet) {
			registerFieldAttribute(fieldNameAttribute.key,
					fieldNameAttribute.value);
		}
	}
}
