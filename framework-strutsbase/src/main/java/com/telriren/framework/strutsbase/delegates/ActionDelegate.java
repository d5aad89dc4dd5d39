/*
 * Defines the contract for a unit of work run on behalf of a Struts action. It is set up through
 * initialize, is handed the current servlet request and response through the setters, and does its
 * work in doWork with the session wrapper and the submitted form. The interface itself fixes no
 * call order between these.
 */
package com.telriren.framework.strutsbase.delegates;

import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsresources.exceptions.SystemError;
import com.telriren.framework.strutsresources.exceptions.SystemException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public interface ActionDelegate {

	public abstract void initialize() throws InvalidConfigurationException;

	/**
	 * Callers must handle three checked exception types, SystemException, SystemError and
	 * ModuleException, whether they treat them separately or together.
	 */
	abstract public void doWork(StrutsSession strutsSession, ActionForm form) throws SystemException, SystemError, ModuleException;

	public abstract HttpServletRequest getHttpServletRequest();

	public abstract void setHttpServletRequest(HttpServletRequest httpServletRequest);

	public abstract HttpServletResponse getHttpServletResponse();

	public abstract void setHttpServletResponse(HttpServletResponse httpServletResponse);
	
}
