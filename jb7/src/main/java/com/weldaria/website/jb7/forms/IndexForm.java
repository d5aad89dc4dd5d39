/*
 * Form bean carrying the city code from the index request; extending ValidatorForm lets Struts
 * Validator rules apply to it before the action runs.
 */
package com.weldaria.website.jb7.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

public class IndexForm extends ValidatorForm {
    @Override
    public void reset(
            ActionMapping mapping,
            HttpServletRequest request
    ) {
        // Only delegates, so _cityCode is not cleared here and can survive between requests when
        // the form is session-scoped.
        super.reset(mapping, request);
    }

    private String _cityCode;

    public String getCityCode() {
        return _cityCode;
    }

    public void setCityCode(String cityCode) {
        _cityCode = cityCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // super.getClass() still yields the runtime class, so the output starts with that class
        // and the inherited toString in braces.
        sb.append(super.getClass()).append(" {").append(super.toString()).append("}\n");
        sb.append("IndexForm");
        sb.append("{_cityCode='").append(_cityCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
