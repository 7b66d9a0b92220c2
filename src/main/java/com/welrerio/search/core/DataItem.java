/*
 * Describes one indexing change: a resource ID, its mime, an action code from ADD to DELETE_ALL,
 * and a URI set after construction. The is* methods each test the action code. hashCode folds all
 * four fields with multiplier 31 and 0 for nulls, while equals delegates to SearchUtil.equals.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.SearchUtil;

public class DataItem {
	
	public static final int ADD = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	public static final int DELETE_ALL = 3;
	
	public String mResourceID;
	public String mMime;
	public int mAction;
	
	public DataItem(String resourceID, String mime, int action) {
		mResourceID = resourceID;
		mMime = mime;
		mAction = action;
	}
	
	public boolean isDeleteAll() {
		return mAction == DELETE_ALL;
	}
	
	public boolean isDeleted() {
		return mAction == DELETE;
	}
	
	public boolean isUpdated() {
		return mAction == UPDATE;
	}
	
	public boolean isInserted() {
		return mAction == ADD;
	}

	@Override
	public String toString() {
		// No separator follows the action, so action 1 with ID 42 prints as 142, mime = ...
		return "" + mAction + mResourceID + ", mime = " + mMime;
	}
	
	public boolean equals(Object o)
	{
		return SearchUtil.equals(this,o);
	}

	public int hashCode()
	{
		int hash=1;
		hash=31*hash+mAction;
		hash=31*hash+(mMime==null?0:mMime.hashCode());
		hash=31*hash+(mResourceID==null?0:mResourceID.hashCode());
		hash=31*hash+(mUri==null?0:mUri.hashCode());
		return hash;
	}
	
	public void setUri(String uri) {
		mUri=uri;
	}
	
	public String getUri() {
		return mUri;
	}
	
	public String mUri;
}
