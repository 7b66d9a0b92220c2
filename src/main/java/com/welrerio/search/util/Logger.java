package com.welrerio.search.util;

/**
 * Logger interface.
 *
 */
public interface Logger {
    /**
     * log arguments as info
     *
     * @param theClass
     *            The class this log belong to
     *
     * @param args
     *            log arguments
     */
    public void info(Class<?> theClass, Object... args);

    /**
     * log arguments as error
     *
     * @param theClass
     *            The class this log belong to
     *
     * @param args
     *            log arguments
     */
    public void error(Class<?> theClass, Object... args);
    
    /**
     * Logs a throwable as info, for the given class.
     */
    public void info(Class<?> theClass, Throwable throwable);
    
    /**
     * Logs a throwable as error, for the given class.
     */
    public void error(Class<?> theClass, Throwable throwable);

}
