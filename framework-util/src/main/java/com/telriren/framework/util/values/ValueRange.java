/*
 * A mutable, serializable pair of start and end values of any type, with no ordering or null check
 * between the two ends. equals and hashCode compare both ends null-safely, so they stay consistent
 * with each other. Serialization succeeds only if the stored values are themselves serializable;
 * otherwise writing throws NotSerializableException.
 */
package com.telriren.framework.util.values;

import java.io.Serializable;

public class ValueRange<V> implements Serializable
{
    private V _startValue;
    private V _endValue;


    public ValueRange(V startValue, V endValue)
    {
        _startValue = startValue;
        _endValue = endValue;
    }


    public V getStartValue()
    {
        return _startValue;
    }


    public void setStartValue(V startValue)
    {
        _startValue = startValue;
    }


    public V getEndValue()
    {
        return _endValue;
    }


    public void setEndValue(V endValue)
    {
        _endValue = endValue;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        // Comparing exact runtime classes means a subclass instance never equals a plain
        // ValueRange, even with the same ends.
        if (o != null && getClass() == o.getClass())
        {
            ValueRange<?> that = (ValueRange<?>)o;

            if ((_endValue != null) ?  !_endValue.equals(that._endValue) : that._endValue != null)
                return false;

            if ((_startValue != null) ?  !_startValue.equals(that._startValue) : that._startValue != null)
                return false;

            return true;
        }

        return false;  // null or a different class
    }


    @Override
    public int hashCode()
    {
        int result = (_startValue != null) ? _startValue.hashCode() : 0;

        // Computed as 31 * hash(start) + hash(end), with null counting as 0, so swapping the ends
        // usually changes the hash.
        result = 31 * result + ((_endValue != null) ? _endValue.hashCode() : 0);
        return result;
    }


    @Override
    public String toString()
    {
        // Produces, for example, ValueRange{1 to 5}, and a null end prints as null.
        StringBuilder sb = new StringBuilder();

        sb.append(getClass().getSimpleName());
        sb.append("{").append(_startValue);
        sb.append(" to ").append(_endValue);
        sb.append('}');

        return sb.toString();
    }
}
