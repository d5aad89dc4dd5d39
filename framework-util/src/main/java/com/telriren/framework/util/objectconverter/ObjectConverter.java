package com.telriren.framework.util.objectconverter;

/**
 * Implementation will provide conversion from one data type (from/source) to another data type (to/destination).
 * The valid input data type and valid output data type are defined at implementation level.
 * 
 */
public interface ObjectConverter {

    public Object convert(Object from) throws Exception;
    
    /**
     * Array form of convert; how elements are handled is left to each implementation.
     */
    public Object[] convert(Object[] from) throws Exception;
}
