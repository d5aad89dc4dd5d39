/*
 * Contract for checking a submitted ActionForm against the session; it returns nothing, so
 * failures surface as SystemException or SystemError.
 */
package com.telriren.framework.strutsbase.validators;

import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsresources.exceptions.SystemError;
import com.telriren.framework.strutsresources.exceptions.SystemException;

import org.apache.struts.action.ActionForm;

public interface FormValidator {
    public void validate(StrutsSession session, ActionForm actionForm) throws SystemException, SystemError;
}
