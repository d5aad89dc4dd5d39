/*
 * Supplies the request and response accessors and a logger for ActionDelegate implementations, and
 * leaves initialize and doWork to subclasses.
 */
package com.telriren.framework.strutsbase.delegates;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseDelegate implements ActionDelegate {

	/**
	 * Named after the runtime subclass, because getClass() is evaluated on each instance.
	 */
	protected final Log _log = LogFactory.getLog(getClass());

	/**
	 * Plain fields with no synchronization that hold whatever was last set, and are null until a
	 * setter runs.
	 */
	protected HttpServletRequest _request;
	protected HttpServletResponse _response;

	@Override
	public HttpServletRequest getHttpServletRequest() {
		return _request;
	}

	@Override
	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		_request = httpServletRequest;
	}

	@Override
	public HttpServletResponse getHttpServletResponse() {
		return _response;
	}

	@Override
	public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
		_response = httpServletResponse;
	}

	
}
