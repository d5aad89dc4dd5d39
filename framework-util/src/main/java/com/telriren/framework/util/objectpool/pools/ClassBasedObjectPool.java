/*
 * Pools instances of one class given at construction, each created by reflection through its
 * no-argument constructor.
 */
package com.telriren.framework.util.objectpool.pools;

import com.telriren.framework.util.objectpool.VariableSizeObjectPool;

import java.io.Serializable;

import org.apache.commons.logging.LogFactory;

public class ClassBasedObjectPool extends VariableSizeObjectPool implements Serializable {

    private Class _class;

    public ClassBasedObjectPool(Class clazz) {
    
        _class = clazz;
    }
    
    public Object create() {
        
        Object obj = null;
        
        try {
            obj = _class.newInstance();
        }catch (Exception ex) {
            // The error is logged and null is returned, which the inherited get hands straight to
            // the caller.
            LogFactory.getLog(getClass()).error("Unable to create object for class " + _class, ex);
        }
        
        return obj;
    }
}
