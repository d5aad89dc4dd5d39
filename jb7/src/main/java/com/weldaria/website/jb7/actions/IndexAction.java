/*
 * Handles the index request: it reads the city code from the bound form and asks the test module
 * from the WebsiteModules singleton for the matching city location. It then stores the code and
 * the location in a new page bean as a request attribute and forwards to the "success" mapping.
 */
package com.weldaria.website.jb7.actions;

import com.weldaria.website.jb7.WebsiteModules;
import com.weldaria.website.jb7.forms.IndexForm;
import com.weldaria.website.jb7.pagebeans.IndexPageBean;
import com.telriren.framework.locationfindermodule.api.data.CityLocation;
import com.telriren.framework.testmodule.api.TestModuleAPI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IndexAction extends Action {
    private static Log _log = LogFactory.getLog(IndexAction.class);

    /**
     * Request attribute name under which the view finds the page bean; it is request-scoped, so
     * each request gets its own bean.
     */
    public static final String PAGE_BEAN = "pagebean";

    public ActionForward execute(
            final ActionMapping mapping,
            final ActionForm actionForm,
            final HttpServletRequest request,
            final HttpServletResponse response
    ) throws Exception {
        _log.debug("In action");
        final ActionForward rv = mapping.findForward("success");

        // The cast holds only if the mapping binds IndexForm to this action; any other form type
        // throws ClassCastException.
        IndexForm form = (IndexForm) actionForm;

        final TestModuleAPI locationModule = WebsiteModules.instance().getTestModule();

        // The code is passed on without checks here, so a form whose field was never set hands
        // null to getCity.
        CityLocation cityLocation = locationModule.getCity(form.getCityCode());
        IndexPageBean pageBean = new IndexPageBean();
        pageBean.setCityCode(form.getCityCode());
        pageBean.setCityLocation(cityLocation);

        // If getCity throws, execution never gets here, no attribute is set and the exception
        // leaves execute.
        request.setAttribute(PAGE_BEAN, pageBean);

        return rv;
    }
}
