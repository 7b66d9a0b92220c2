package com.welrerio.search.util;

/**
 * Holds one process-wide sleep strategy in a static field. The getter returns null until something
 * calls the setter.
 */
public class SleepStrategyFactory {
    private static SleepStrategy _sleepStrategy;
    
    private SleepStrategyFactory() {
    }
    
    public static void setDefaultSleepStrategy(SleepStrategy sleepStrategy) {
        _sleepStrategy = sleepStrategy;
    }
    
    public static SleepStrategy getDefaultSleepStrategy() {
        return _sleepStrategy;
    }
}
