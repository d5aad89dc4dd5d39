/*
 * Gives abstract Struts validator forms a logger and helpers that parse request text into numbers;
 * each subclass must supply translate.
 */
package com.telriren.framework.strutsbase.forms;

import com.telriren.framework.strutsresources.exceptions.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.validator.ValidatorForm;

public abstract class BaseForm
    extends ValidatorForm {
    /**
     * The logger is named after the concrete subclass, and transient keeps it out of the form's
     * serialized state.
     */
    protected final transient Log _log = LogFactory.getLog(getClass());

    public abstract void translate() throws SystemException;

    protected int getIntValue(String value) throws NumberFormatException {
        // "42" gives 42, but "3000000000" exceeds the int range and throws NumberFormatException,
        // while getLongValue accepts it.
        return Integer.parseInt(value);
    }

    protected long getLongValue(String value) throws NumberFormatException {
        return Long.parseLong(value);
    }

    protected float getFloatValue(String value) throws NumberFormatException {
        return Float.parseFloat(value);
    }
}
