package com.telriren.framework.moduleproxy.exceptions;

/**
 * Thrown by HttpSerializerProxy when the remote module could not be reached within the configured
 * retries. Unchecked, because it reaches callers through any proxied interface.
 */
public class HttpConnectionException extends RuntimeException {

    public HttpConnectionException(String message) {
        super(message);
    }
}
