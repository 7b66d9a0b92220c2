/*
 * Measures time between points in the code and logs it. The factory returns a new timer that has
 * already started. Each show call logs the time since the last start, then restarts the clock, so
 * repeated calls give lap times. For example, a start at 1000 ms and a show at 1250 ms log "msg:
 * 250ms".
 */
package com.welrerio.search.util;

public class TimeWatcher {
    public static final boolean ENABLED = true;
    
    private long _begin;
    private long _end;
    
    private TimeWatcher() {
        start();
    }
    
    public static TimeWatcher getInstance() {
        return new TimeWatcher();
    }
    
    public void start() {
        _begin = System.currentTimeMillis();
    }
    
    public void show(Class<?> tag, String msg) {
        _end = System.currentTimeMillis();
        LoggerFactory.logger.info(tag, msg + ": " + (_end - _begin) + "ms");
        // Restarting here makes the next show measure only the time since this one, not the time
        // since the timer was created.
        start();
    }
}
