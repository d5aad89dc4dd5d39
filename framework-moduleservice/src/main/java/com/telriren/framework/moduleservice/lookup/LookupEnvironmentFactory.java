/*
 * Maps a short environment type key to the name of a LookupEnvironment implementation class and
 * reflectively creates a new instance of that class on each call.
 */
package com.telriren.framework.moduleservice.lookup;

import java.util.HashMap;

public class LookupEnvironmentFactory {
    /**
     * Filled once by the static block; the keys jboss and native share one implementation, while
     * tyrex uses another.
     */
    private static HashMap _lookupEnvironments = new HashMap();


    static {
        _lookupEnvironments.put("jboss", "com.telriren.framework.moduleservice.lookup.DefaultLookupEnvironment");
        _lookupEnvironments.put("native", "com.telriren.framework.moduleservice.lookup.DefaultLookupEnvironment");
        _lookupEnvironments.put("tyrex", "com.telriren.framework.moduleservice.lookup.TyrexLookupEnvironment");
    }

    public static LookupEnvironment getLookupEnvironment(String type) {
        // An unknown or null type gives a null className, and Class.forName then throws
        // NullPointerException, which is logged and rethrown below.
        String className = (String) _lookupEnvironments.get(type);
        try {
            Class lookupEnvironmentClass = Class.forName(className);
            // The implementation needs an accessible no-argument constructor; nothing is cached,
            // so every call returns a new object.
            return (LookupEnvironment) lookupEnvironmentClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Class not found instantiating lookup environment " + className);
        } catch (InstantiationException ie) {
            System.out.println("Lookup environment wasnt instantiated for " + className + "(" + ie.getMessage() + ")");
        } catch (IllegalAccessException iae) {
            System.out.println("Lookup environment constructor not accessible for " + className + "(" + iae.getMessage() + ")");
        } catch (RuntimeException re) {
            System.out.println("Lookup environment constructor not accessible for type " + type + " className " + className + "(" + re.getMessage() + ")");
            // Unchecked failures propagate to the caller, whereas the checked reflection failures
            // above are only printed and end in a null return.
            throw re;
        }
        return null;
    }
}
