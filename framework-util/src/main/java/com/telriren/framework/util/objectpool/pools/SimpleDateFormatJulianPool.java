/*
 * Pools SimpleDateFormat objects for yyyyDDDHHmm, so day 45 at 09:30 prints the year followed by
 * 0450930.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatJulianPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatJulianPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("yyyyDDDHHmm");
    }
}
