/*
 * Pools SimpleDateFormat objects for ddMMM: two-digit day, then the short month name in the
 * default locale.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatDDMMMPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatDDMMMPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("ddMMM");
    }
}
