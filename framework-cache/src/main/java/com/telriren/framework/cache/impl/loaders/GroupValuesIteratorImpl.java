/*
 * Turns a group load result into key and value pairs for the cache. A collection or array is
 * walked element by element, any other non-null result counts as one element, and null yields
 * none. The request makes each element's key.
 */
package com.telriren.framework.cache.impl.loaders;

import com.telriren.framework.cache.api.cachekeys.GroupLoadRequest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Walks a collection (or array) result of a group load: each element is a value, keyed by the
 * request's makeKey of that element.
 */
public class GroupValuesIteratorImpl implements GroupValuesIterator {

    protected final GroupLoadRequest _request;

    protected Object _result;

    protected Iterator _resultsIterator;

    protected Object _currentValue;

    public GroupValuesIteratorImpl(GroupLoadRequest request, Object result) {
        _request = request;
        _result = result;
        if (result instanceof Collection) {
            _resultsIterator = ((Collection) result).iterator();
        } else if (result instanceof Object[]) {
            _resultsIterator = Arrays.asList((Object[]) result).iterator();
        } else if (result != null) {
            _resultsIterator = Collections.singletonList(result).iterator();
        } else {
            _resultsIterator = Collections.emptyList().iterator();
        }
    }

    public boolean hasNext() {
        return _resultsIterator.hasNext();
    }

    public Object nextKey() {
        // nextKey advances the iterator and keeps the element, so it must be called before
        // value(), which returns that element until the next call.
        _currentValue = _resultsIterator.next();
        return _request.makeKey(_currentValue);
    }

    public Object value() {
        return _currentValue;
    }

    /**
     * The raw result as given, not the iterator over it; the cache stores it under the group's
     * skeleton key.
     */
    public Object getGroupLoadResult() {
        return _result;
    }
}
