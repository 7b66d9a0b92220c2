/*
 * A pluggable way to pause the current thread for a number of milliseconds.
 */
package com.welrerio.search.util;

public interface SleepStrategy {
    void sleep(long ms) throws InterruptedException;
}
