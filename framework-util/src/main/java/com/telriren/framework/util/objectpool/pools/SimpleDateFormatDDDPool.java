/*
 * Pools SimpleDateFormat objects for DDD, the day of the year padded to three digits, so day 45
 * prints as 045.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatDDDPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatDDDPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("DDD");
    }
}
