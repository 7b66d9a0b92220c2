/*
 * Holds the reserved query field names type, sortby, date, size and path, filled once at class
 * load.
 */
package com.welrerio.search.core;

import java.util.HashSet;
import java.util.Set;

public class QueryConsts {
	public static final Set<String> RESERVED_FIELD_NAMES = new HashSet<String>();
	
	static {
		String[] reserved_field_names = new String[]{
			"type", "sortby", "date", "size", "path"};
		for(String reserved_field_name : reserved_field_names)
			RESERVED_FIELD_NAMES.add(reserved_field_name);
	}
}
