/*
 * Plain data record for an app; toString writes packageName, a comma, applicationName and a
 * newline through StringUtil.append.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.StringUtil;

public class App {
	
	public String id;
	public String packageName;
	public String applicationName;
	public long size;
	public long lastModified;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		StringUtil.append(sb, packageName, ",");
		StringUtil.append(sb, applicationName, "");
		
		sb.append("\n");
		return sb.toString();
	}
	
}
