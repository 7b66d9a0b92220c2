/*
 * Wraps a Lucene Term that identifies indexed documents, passed to SearchIndexer.delete. By
 * default it targets the _id field that SearchDocument fills with the internal ID.
 */
package com.welrerio.search.adapt;

import java.io.Serializable;

import org.apache.lucene.index.Term;

public class SearchIDTerm implements Serializable{
	private Term _term;
	
	public SearchIDTerm(String iid){
		_term = new Term(SearchDocument.INTERNAL_ID_FIELD, iid);
	}
	
	public SearchIDTerm(String field, String value){
		_term = new Term(field, value);
	}
	
	public Term getTerm(){
		return _term;
	}
}
