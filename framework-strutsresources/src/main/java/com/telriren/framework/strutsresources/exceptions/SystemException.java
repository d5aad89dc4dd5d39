/*
 * Built like SystemError, but both extend Exception directly and neither extends the other, so a
 * catch clause for one never catches the other.
 */
package com.telriren.framework.strutsresources.exceptions;

public class SystemException extends Exception
{

    public SystemException(String message, String key)
    {
        this(message, key, null, null);
    }

    public SystemException(String message, String key, String[] values)
    {
        this(message, key, values, null);
    }

    public SystemException(String message, String key, Throwable cause)
    {
        this(message, key, null, cause);
    }

    /**
     * Every other constructor delegates here. getValues returns null when the key-only or cause
     * constructor was used, so callers must check for null before reading it.
     */
    public SystemException(String message, String key, String[] values, Throwable cause)
    {
        super(message, cause);

        _key = key;
        _values = values;
    }

    public String getKey()
    {
        return _key;
    }

    public String[] getValues()
    {
        return _values;
    }

    private String _key;

    private String[] _values;
}
