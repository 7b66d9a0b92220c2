/*
 * Base logger that runs each error or info call only when that level is enabled and hands it to an
 * abstract implementation method. It also supplies a tag prefix and a message-joining helper that
 * subclasses can use.
 */
package com.welrerio.search.util;

public abstract class AbstractLogger implements Logger
{
    @Override
    public void error(Class<?> tag, Object... msg)
    {
        if (isErrorEnabled())
        {
            errorImpl(tag, msg);
        }
    }

    @Override
    public void error(Class<?> tag, Throwable throwable)
    {
        if (isErrorEnabled())
        {
            errorImpl(tag, throwable);
        }
    }

    @Override
    public void info(Class<?> tag, Object... msg)
    {
        if (isInfoEnabled())
        {
            infoImpl(tag, msg);
        }
    }

    @Override
    public void info(Class<?> tag, Throwable throwable)
    {
        if (isInfoEnabled())
        {
            infoImpl(tag, throwable);
        }
    }

    protected abstract void errorImpl(Class<?> tag, Throwable throwable);

    protected abstract void errorImpl(Class<?> tag, Object... msg);

    protected abstract void infoImpl(Class<?> tag, Throwable throwable);

    protected abstract void infoImpl(Class<?> tag, Object... msg);

    /**
     * Both levels are on by default; a subclass overrides these to silence a level.
     */
    public boolean isErrorEnabled()
    {
        return true;
    }

    public boolean isInfoEnabled()
    {
        return true;
    }

    /**
     * Example: a tag of String.class gives "[String]:".
     */
    public String getTagString(Class<?> tag)
    {
        return "[" + tag.getSimpleName() + "]:";
    }

    /**
     * One part is appended right after the tag with no separator. Otherwise each part is followed
     * by a space: parts "a" and 1 with tag Foo give "[Foo]:a 1 " with a trailing space, and no
     * parts give just "[Foo]:".
     */
    public String getFormattedMsg(Class<?> tag, Object... parts)
    {
        String formattedMsg = "";
        if (parts.length == 1)
        {
            formattedMsg = getTagString(tag) + parts[0];
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append(getTagString(tag));
            for (Object part : parts)
            {
                builder.append(part);
                builder.append(' ');
            }
            formattedMsg = builder.toString();
        }
        return formattedMsg;
    }
}
