/*
 * A checked exception that carries a message and an optional cause, plus a key and an optional
 * array of values. Each of the three shorter constructors passes null for the values, the cause,
 * or both.
 */
package com.telriren.framework.strutsresources.exceptions;

public class SystemError extends Exception
{

    public SystemError(String message, String key)
    {
        this(message, key, null, null);
    }

    public SystemError(String message, String key, String[] values)
    {
        this(message, key, values, null);
    }

    public SystemError(String message, String key, Throwable cause)
    {
        this(message, key, null, cause);
    }

    /**
     * Only this constructor sets the fields. _values stores the caller's array itself, not a copy,
     * so later edits to that array show through getValues.
     */
    public SystemError(String message, String key, String[] values, Throwable cause)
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
