/*
 * Pools SimpleDateFormat objects for the yyyy-MM-dd pattern, which is four-digit year, month and
 * day separated by dashes.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatCCYY_MM_DDPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatCCYY_MM_DDPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
