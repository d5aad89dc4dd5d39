/*
 * Pools SimpleDateFormat objects that print only the calendar year, padded to at least four
 * digits.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SimpleDateFormatyyyyPool extends VariableSizeObjectPool implements Serializable {

    public SimpleDateFormatyyyyPool() {
        
    }
    
    public Object create() {
        
        return new SimpleDateFormat("yyyy");
    }
}
