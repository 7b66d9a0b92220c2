/*
 * Search query error, created empty, from a cause or from a message, each handed on to
 * SearchException.
 */
package com.welrerio.search.adapt;

/**
 * 搜索引擎查询异常
 * 
 */
public class SearchQueryException extends SearchException {
	public SearchQueryException() {}
	public SearchQueryException(Throwable throwable){
		super(throwable);
	}
    public SearchQueryException(String message){
        super(message);
    }
}
