package com.telriren.framework.web.servlet;

/**
 * servlet context objects. Used internally by the AbstractXMLMessageServlet
 * 
 * 
 */
public abstract class XMLMessageServletContext {

	/**
	 * Set once during servlet init, then read by every request.
	 */
	private Class _requestClass;
	private Class _responseClass;
	
	public static final String INIT_PARAMETER_MESSAGE_MODULE = "MessageModule";
	public static final String INIT_PARAMETER_SUFFIX = "Class";
	public static final String INIT_PARAMETER_REQUEST_PREFIX = "Request";
	public static final String INIT_PARAMETER_RESPONSE_PREFIX = "Response";
	
	/**
	 * Name of servlet initialization parameter for request. Defaults to RequestClass.
	 * Subclass to override.
	 */
	public String getInitParameterRequest() {
		// Yields "RequestClass"; that parameter's value is a fully qualified class name.
		return INIT_PARAMETER_REQUEST_PREFIX + INIT_PARAMETER_SUFFIX;
	}

	/**
	 * Name of servlet initialization parameter for response. Defaults to ResponseClass.
	 * Subclass to override.
	 */
	public String getInitParameterResponse() {
		// Yields "ResponseClass".
		return INIT_PARAMETER_RESPONSE_PREFIX + INIT_PARAMETER_SUFFIX;
	}

	/**
	 * Name of servlet initialization parameter for the message module lookup
	 */
	public String getInitParameterMessageModule() {
		// Yields "MessageModule", whose value is the name handed to the module lookup.
		return INIT_PARAMETER_MESSAGE_MODULE;
	}

	public Class getRequestClass() {
		return _requestClass;
	}

	public void setRequestClass(Class requestClass) {
		this._requestClass = requestClass;
	}

	public Class getResponseClass() {
		return _responseClass;
	}

	public void setResponseClass(Class responseClass) {
		this._responseClass = responseClass;
	}

	/**
	 * Subclass to hold the message module
	 * 
	 * @param messageModule
	 */
	public abstract void setMessageModule(Object messageModule);

}
