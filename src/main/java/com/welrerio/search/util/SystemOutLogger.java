/*
 * A logger that writes to the standard streams: errors go to System.err and info goes to
 * System.out. When a Throwable is logged, the tag is printed first without a newline, so the stack
 * trace follows it on the same line.
 */
package com.welrerio.search.util;

public class SystemOutLogger extends AbstractLogger {
    
    @Override
    public void errorImpl(Class<?> tag, Object... msg) {
        System.err.println(getFormattedMsg(tag, msg));
    }
    
    @Override
    public void errorImpl(Class<?> tag, Throwable t) {
        System.err.print(getTagString(tag));
        // printStackTrace with no argument writes to System.err, which matches the tag printed
        // just above.
        t.printStackTrace();
    }
    
    @Override
    public void infoImpl(Class<?> tag, Object... msg) {
        System.out.println(getFormattedMsg(tag, msg));
    }
    
    @Override
    public void infoImpl(Class<?> tag, Throwable t) {
        System.out.print(getTagString(tag));
        t.printStackTrace(System.out);
    }
}
