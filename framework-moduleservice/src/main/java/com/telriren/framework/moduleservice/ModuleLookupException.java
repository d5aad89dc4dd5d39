package com.telriren.framework.moduleservice;

/**
 * Exception thrown during module lookup when there is a problem.
 *
 */
public class ModuleLookupException extends Exception {
    /**
     * Checked, so callers of module lookups must catch or declare it.
     */
    public ModuleLookupException(String msg) {
        super(msg);
    }

    public ModuleLookupException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
