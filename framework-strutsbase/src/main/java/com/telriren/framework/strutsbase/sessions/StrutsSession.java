/*
 * Serializable per-user session state holding an id, a Struts configuration parameter and the HTTP
 * request parameters.
 */
package com.telriren.framework.strutsbase.sessions;

import java.io.Serializable;
import java.util.Map;

public class StrutsSession
    implements Serializable {
    // Accessor methods
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getStrutsConfigParameter() {
        return _strutsConfigParameter;
    }

    public void setStrutsConfigParameter(String strutsConfigParameter) {
        _strutsConfigParameter = strutsConfigParameter;
    }

    public Map getHttpRequestParameters() {
        return _httpRequestParameters;
    }

    /**
     * The map reference is stored as given, not copied, and its entries must be serializable for
     * the session to serialize.
     */
    public void setHttpRequestParameters(Map httpRequestParameters) {
        _httpRequestParameters = httpRequestParameters;
    }

    // Data
    protected String _id;
    protected String _strutsConfigParameter;
    protected Map _httpRequestParameters;
}
