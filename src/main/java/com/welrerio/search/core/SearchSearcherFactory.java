/*
 * Builds searchers over the single ram index directory through SearcherFactory. getSearcherWrapper
 * first blocks until SearchGlobalSession's background init has finished, while getSearcher does
 * not wait.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearcherFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchSearcherFactory {
	
	  private SearchSearcherFactory(){}
	  
	  public static SearchSearcher getSearcher(){
		  List<String> indexDirs = new ArrayList<String>();
		
			indexDirs.add("/data/data/com.welrerio.filemanager/ram/index");
		return SearcherFactory.getSearchSearcher(indexDirs.toArray(new String[0]));
	  }
	  public static SearcherWrapper getSearcherWrapper(){
		  SearchGlobalSession.waitInitCompleted();
		  return new SearcherWrapper(getSearcher());		  
	  }
}
