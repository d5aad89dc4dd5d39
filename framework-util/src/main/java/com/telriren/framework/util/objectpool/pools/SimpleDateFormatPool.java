/*
 * Pools SimpleDateFormat objects for a pattern given at construction; the pattern is checked only
 * in create, so a bad one fails on the first get.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatPool extends VariableSizeObjectPool implements Serializable {

    private String _format;

    public SimpleDateFormatPool(String format) {

        _format = format;
    }
    
    public Object create() {
    
        return new SimpleDateFormat(_format);
    }
}
