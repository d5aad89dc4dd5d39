package com.telriren.framework.moduleservice.bind;

import com.telriren.framework.moduleservice.BindCallback;

import java.util.HashMap;

/**
 * BindCallbackFactory provides access to the various implementations of the
 * bind processing.  By default, the following tokens provide access to the
 * following implementations:
 * <ul>
 * <li>jboss - JBossBindCallback</li>
 * <li>tyrex - TyrexBindCallback</li>
 * <li>native - NativeBindCallback</li>
 * </ul>
 *
 */
public class BindCallbackFactory {
    /**
     * Maps environment tokens to class names. The classes are loaded by name only when requested,
     * so implementations that are never selected need not be loadable.
     */
    private static HashMap _bindCallbacks = new HashMap();

    static {
        _bindCallbacks.put("jboss", "com.telriren.framework.moduleservice.bind.JBossBindCallback");
        _bindCallbacks.put("tyrex", "com.telriren.framework.moduleservice.bind.TyrexBindCallback");
        _bindCallbacks.put("native", "com.telriren.framework.moduleservice.bind.NativeBindCallback");
    }

    /**
     * Returns a BindCallback implementation for the given environment type, or null
     * if it cannot be instantiated.
     */
    public static final BindCallback getBindCallback(String envType) {
        // The class needs an accessible no-argument constructor. Load failures are printed to
        // standard output and end in a null return, so callers must check for null.
        String className = (String) _bindCallbacks.get(envType);
        if (className == null)
            return null;
        try {
            Class bindCallbackClass = Class.forName(className);
            return (BindCallback) bindCallbackClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Class not found instantiating bind callback " + className);
        } catch (InstantiationException ie) {
            System.out.println("Bind callback wasnt instantiated for " + className + "(" + ie.getMessage() + ")");
        } catch (IllegalAccessException iae) {
            System.out.println("Bind callback constructor not accessible for " + className + "(" + iae.getMessage() + ")");
        }
        return null;
    }
}
