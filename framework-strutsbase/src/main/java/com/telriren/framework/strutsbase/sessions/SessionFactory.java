/*
 * Holds one process-wide factory that creates StrutsSession objects of a class chosen by name. It
 * also keeps three flags about storing page beans and logging after each request. initialize must
 * run before createSession, because it loads the class that createSession instantiates
 * reflectively. It also resets the flags to their defaults, so setter calls made before it are
 * lost.
 */
package com.telriren.framework.strutsbase.sessions;

import com.telriren.framework.strutsresources.exceptions.SystemError;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionFactory {
    // Logging
    protected static final Log _log = LogFactory.getLog(SessionFactory.class);

    // Constructors
    private SessionFactory() {
    }

    public static SessionFactory instance() {
        return _instance;
    }

    /**
     * Class.forName runs before any field changes, so an unknown name throws
     * ClassNotFoundException and leaves the previous class and flags as they were.
     */
    public void initialize(String classname) throws ClassNotFoundException {
        _sessionClass = Class.forName(classname);
        _pageBeanStoredInSession = true;
        _logPageBeanAfterEachRequest = false;
        _logSessionAfterEachRequest = false;
    }

    public StrutsSession createSession() throws SystemError {
        try {
            // Create the new session
            return (StrutsSession) _sessionClass.newInstance();
        }
        catch (Throwable exception) {
            // Log and throw a system error
            String message = "Unable to create new sessions of class (" + _sessionClass.getName() + ")";
            // Any failure is logged as a warning and rethrown as a SystemError with the
            // errors.system key, keeping the original cause.
            _log.warn(message, exception);
            throw new SystemError(message, "errors.system", exception);
        }
    }

    // Accessor methods
    public boolean isPageBeanStoredInSession() {
        return _pageBeanStoredInSession;
    }

    public void setPageBeanStoredInSession(boolean pageBeanStoredInSession) {
        _pageBeanStoredInSession = pageBeanStoredInSession;
    }

    public boolean isLogSessionAfterEachRequest() {
        return _logSessionAfterEachRequest;
    }

    public void setLogSessionAfterEachRequest(boolean logSessionAfterEachRequest) {
        _logSessionAfterEachRequest = logSessionAfterEachRequest;
    }

    public boolean isLogPageBeanAfterEachRequest() {
        return _logPageBeanAfterEachRequest;
    }

    public void setLogPageBeanAfterEachRequest(boolean logPageBeanAfterEachRequest) {
        _logPageBeanAfterEachRequest = logPageBeanAfterEachRequest;
    }

    // Data
    protected Class _sessionClass;
    protected boolean _pageBeanStoredInSession;
    protected boolean _logSessionAfterEachRequest;
    protected boolean _logPageBeanAfterEachRequest;

    // Singleton instance
    protected static final SessionFactory _instance = new SessionFactory();
}
