package com.welrerio.search.adapt;

import com.welrerio.search.util.BaseSearchException;

/**
 * 搜索引擎异常: the checked failure of a search, beside the other search exceptions.
 */
public class SearchException extends BaseSearchException {
    /**
     * Same three forms as BaseSearchException: none, message, cause.
     */
    public SearchException() {
        super();
    }

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable throwable) {
        super(throwable);
    }
}
