/*
 * Checked exception base that only forwards the four standard Exception constructors taking a
 * message, a cause, both or neither.
 */
package com.welrerio.search.util;

public class BaseSearchException extends Exception
{
    public BaseSearchException()
    {
        super();
    }

    public BaseSearchException(String detailMessage)
    {
        super(detailMessage);
    }

    public BaseSearchException(Throwable throwable)
    {
        super(throwable);
    }

    public BaseSearchException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
