package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks a map result of a group load: each map value is a value, keyed by the request's makeKey
 * of its map key.
 */
public class MapGroupValuesIteratorImpl implements GroupValuesIterator {

    protected final GroupLoadRequest _request;

    protected Map _result;

    protected Iterator _iterator;

    protected Object _currentKey;

    protected Object _currentValue;

    public MapGroupValuesIteratorImpl(GroupLoadRequest request, Object result) {
        _request = request;
        _result = (result != null) ? (Map) result : Collections.emptyMap();
        _iterator = _result.keySet().iterator();
    }

    public boolean hasNext() {
        return _iterator.hasNext();
    }

    public Object nextKey() {
        _currentKey = _iterator.next();
        _currentValue = _result.get(_currentKey);
        return _request.makeKey(_currentKey);
    }

    public Object value() {
        return _currentValue;
    }

    public Object getGroupLoadResult() {
        return _result;
    }
}
