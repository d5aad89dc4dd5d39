package com.telriren.framework.web.servlet;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.util.jaxb.JAXBHelper;
import com.telriren.framework.web.util.ErrorMessageBuilder;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class does the following:
 * 
 * <ul>
 * <li> lookups module to dispatch to
 * <li> takes request as string and tries to unmarshall
 * <li> sends request to module
 * <li> marshalls response if one is returned
 * <li> prints response
 */
public abstract class AbstractXMLMessageServlet extends HttpServlet {

	/**
	 * Created lazily for the runtime class, so log entries carry the concrete servlet's name.
	 */
	protected Log _logger;

	// is set during subclass init
	protected XMLMessageServletContext _context;

	/**
	 * Requests are validated against the schema unless a subclass turns validation off.
	 */
	private boolean _validateXMLOnRequest = true;

	/**
	 * Log for the class
	 */
	protected Log getLogger() {
		if (_logger == null)
			_logger = LogFactory.getLog(getClass());
		return _logger;
	}

	/**
	 * XMLMessageServletContext of this servlet
	 */
	public XMLMessageServletContext getXMLMessageServletContext() {
		return _context;
	}

	/*
	 * sets up message module
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		// The subclass must set _context before this runs, otherwise the parameter lookups below
		// fail with an uncaught NullPointerException.
		super.init(config);
		// look for request class
		String name = config.getInitParameter(getXMLMessageServletContext().getInitParameterRequest());
		try {
			// A missing parameter makes Class.forName fail as well, so an absent or unknown class
			// name ends init with a ServletException.
			getXMLMessageServletContext().setRequestClass(Class.forName(name));
		} catch (Throwable e) {
			getLogger().error("Could not find the request class (" + name + ") for servlet " + getClass().getName() + "...exception: " + e.getMessage(), e);
			throw new ServletException(e.getMessage());
		}
		// look for response class
		name = config.getInitParameter(getXMLMessageServletContext().getInitParameterResponse());
		try {
			getXMLMessageServletContext().setResponseClass(Class.forName(name));
		} catch (Throwable e) {
			getLogger().error("Could not find the response class (" + name + ") for servlet " + getClass().getName() + "...exception: " + e.getMessage(), e);
			throw new ServletException(e.getMessage());
		}
		// look for message module name
		name = config.getInitParameter(getXMLMessageServletContext().getInitParameterMessageModule());
		// A module that cannot be looked up keeps the servlet out of service.
		setMessageModule(name);

	}

	protected void setMessageModule(String name) throws ServletException {
		try {
			getXMLMessageServletContext().setMessageModule(ModuleLookupService.getInstance().lookupModule(name));
		} catch (Throwable e) {
			getLogger().error("Could not find the message module (" + name + ") for servlet " + getClass().getName() + "...exception: " + e.getMessage(), e);
			throw new ServletException("Could not find the message module (" + name + ") for servlet " + getClass().getName() + "...exception: " + e.getMessage());
		}

	}

	/**
	 * Clears the MessageModule (allowing it to be garbage collected)
	 * 
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
		// The context's setMessageModule must accept null.
		getXMLMessageServletContext().setMessageModule(null);
	}

	/*
	 * Processes GETs
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		// GET and POST are handled alike; both take the XML from the request body.
		processRequest(httpServletRequest, httpServletResponse);
	}

	/*
	 * Processes POSTs
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		processRequest(httpServletRequest, httpServletResponse);
	}

	/*
	 * Process the request. This is basically the algorithm the message described in the class doc
	 * 
	 * 
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// get request String
		StringBuffer xmlRequestString = new StringBuffer();
		BufferedReader reader = new BufferedReader(request.getReader());
		// get text from request input stream
		String line;
		// readLine strips line terminators and each line gets "\n", so "<a/>\r\n<b/>" becomes
		// "<a/>\n<b/>\n".
		while ((line = reader.readLine()) != null)
			xmlRequestString.append(line).append("\n");
		// Only a body with no lines at all gets 204. A single blank line gives length 1 and goes
		// on to unmarshalling.
		if (xmlRequestString.length() <= 0) {
			ErrorMessageBuilder.getInstance().returnNoContentInRequest204(response);
		} else {
			Object xmlResponse = null;

			// unmarshall request and process it
			try {
				// A ClassCastException is answered with 404. Any other failure, including a
				// ModuleException from processing, prints the subclass's error document and leaves
				// xmlResponse null, so nothing is marshalled.
				xmlResponse = processRequest(JAXBHelper.unMarshal(getXMLMessageServletContext().getRequestClass(), xmlRequestString.toString(), isValidateXMLOnRequest()));
			} catch (ClassCastException e) {
				getLogger().error(e.getMessage(), e);
				ErrorMessageBuilder.getInstance().returnRequestPageNotFound404(response);
			} catch (Throwable e) {
				getLogger().error(e.getMessage(), e);
				// create a response and print
				response.getWriter().print(buildUnmarshallingErrorResponse("Request parsing failed due to exception: " + e.getMessage(), ErrorMessageBuilder.getInstance().getStackTrace(e)));
			}

			// marshall the response if there is one
			if (xmlResponse != null)
				try {
					// A null result from processRequest writes no body, but the content type is
					// still set and the writer flushed.
					response.getWriter().print(JAXBHelper.marshal(getXMLMessageServletContext().getResponseClass(), xmlResponse));
				} catch (JAXBException e) {
					getLogger().error(e.getMessage(), e);
					response.getWriter().print(buildMarshallingErrorResponse("Response marshalling failed due to exception: " + e.getMessage(), ErrorMessageBuilder.getInstance().getStackTrace(e)));
				}

			response.setContentType("text/xml");
			response.getWriter().flush();
		}

	}

	/**
	 * Builds the response printed when the request could not be unmarshalled or processed.
	 */
	protected abstract String buildUnmarshallingErrorResponse(String message, String stackTrace);

	/**
	 * Builds the response printed when the response could not be marshalled.
	 */
	protected abstract String buildMarshallingErrorResponse(String message, String stackTrace);

	/**
	 * Processes the unmarshalled request. If the response is null, nothing is marshalled back.
	 */
	protected abstract Object processRequest(Object request) throws ModuleException;

	/**
	 * Is the XML on the request validated to the schema
	 */
	public boolean isValidateXMLOnRequest() {
		return _validateXMLOnRequest;
	}

	/**
	 * Set if XML on the request should be validated to the schema
	 */
	public void setValidateXMLOnRequest(boolean validateXMLOnRequest) {
		this._validateXMLOnRequest = validateXMLOnRequest;
	}

}
