/*
 * Collects the string keys that the framework's error handling looks up in its message resources,
 * such as errors.system.
 */
package com.telriren.framework.strutsresources;

public interface FrameworkResourceKeys
{
    public static final String GENERAL_SYSTEM_ERROR = "errors.system";
    public static final String HTTP_SESSION_EXPIRED = "errors.session.expiry";
    public static final String XXI_SESSION_CORRUPTED = "errors.session.corruption";
    public static final String NO_MESSAGE = "";

}
