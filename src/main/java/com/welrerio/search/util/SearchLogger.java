/*
 * A logger whose four handlers all have empty bodies, so error and info calls sent to it produce
 * no output. It also holds a tag constant.
 */
package com.welrerio.search.util;

public class SearchLogger extends AbstractLogger {
    public static final String SEARCH_TAG = "FMgr_Search";
    
    @Override
    public void errorImpl(Class<?> tag, Object... msg) {
    }
    
    @Override
    public void errorImpl(Class<?> tag, Throwable t) {
    }
    
    @Override
    public void infoImpl(Class<?> tag, Object... msg) {
    }
    
    @Override
    public void infoImpl(Class<?> tag, Throwable t) {
    }

}
