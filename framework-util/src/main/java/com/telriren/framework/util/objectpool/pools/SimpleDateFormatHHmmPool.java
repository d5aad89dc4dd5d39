/*
 * Pools SimpleDateFormat objects for HHmm, 24-hour hour and minute with no separator, so 9:05 in
 * the evening prints as 2105.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatHHmmPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatHHmmPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("HHmm");
    }
}
