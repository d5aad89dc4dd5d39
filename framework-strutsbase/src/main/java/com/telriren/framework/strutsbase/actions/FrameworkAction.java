package com.telriren.framework.strutsbase.actions;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.strutsbase.authentication.AuthToken;
import com.telriren.framework.strutsbase.forms.BaseForm;
import com.telriren.framework.strutsbase.pagebeans.PageBean;
import com.telriren.framework.strutsbase.sessions.SessionFactory;
import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsresources.exceptions.SystemError;
import com.telriren.framework.strutsresources.exceptions.SystemException;

import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.CommunicationException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Runs every request through one fixed order: clear the page bean, find the session, check
 * authentication, translate and validate the form, doWork, build the page bean, store it, then
 * forward. Failures map to the "rollback" or "restart" forwards.
 */
public abstract class FrameworkAction
        extends Action {

    /**
     * These flags are found anywhere in the mapping parameter as substrings, so one parameter can
     * hold several of them, e.g. "createSession,requiresWeakAuthentication".
     */
    protected final static String CREATE_SESSION = "createSession";
    protected final static String MULTI_FORWARD = "multiForward";
    protected final static String NO_ROLLBACK_PAGE_BEAN = "noRollbackPageBean";
    protected final static String REQUIRES_WEAK_AUTHENTICATION = "requiresWeakAuthentication";
    protected final static String REQUIRES_STRONG_AUTHENTICATION = "requiresStrongAuthentication";
    /**
     * Request attribute under which an AuthToken that passed its checks is stored for the rest of
     * the request.
     */
    protected final static String AUTH_TOKEN_KEY = "$$AUTH_TOKEN_KEY$$";
    protected final static String REFERRER_KEY = "referrer";
    protected final static String LOGIN_URI = "/login.html";
    protected final static String LOGIN_MODULE = "/mytrips";

    protected final Log _log = LogFactory.getLog(getClass());

    /**
     * Stores field level errors that need to be tied to specific form elements, keyed by thread name.
     */
    protected Map<String, Map<String, String>> _formFieldErrors = new ConcurrentHashMap<String, Map<String, String>>();

    /**
     * Stores field level errors.
     *
     * @param fieldName    name of the form field
     * @param errorMessage error message to store
     */
    public void addFormFieldError(String fieldName, String errorMessage) {
        // Errors are kept per thread name, so only a reportError call on the same thread publishes
        // them. A second error for the same field replaces the first.
        String threadKey = Thread.currentThread().getName();
        if (!_formFieldErrors.containsKey(threadKey)) {
            _formFieldErrors.put(threadKey, new HashMap<String, String>());
        }
        _formFieldErrors.get(threadKey).put(fieldName, errorMessage);
    }

    /**
     * Utility function to test if action requires weak authentication.
     *
     * @param mapping current struts mapping
     * @return true if the action requires weak authentication
     */
    protected boolean isRequiresWeakAuthenticationAction(ActionMapping mapping) {
        return contains(mapping.getParameter(), REQUIRES_WEAK_AUTHENTICATION);
    }

    /**
     * Utility function to test if action requires strong authentication.
     *
     * @param mapping current struts mapping
     * @return true if the action requires strong authentication
     */
    protected boolean isRequiresStrongAuthenticationAction(ActionMapping mapping) {
        return contains(mapping.getParameter(), REQUIRES_STRONG_AUTHENTICATION);
    }

    /**
     * test if action creates and session or not.
     *
     * @param mapping current struts mapping
     * @return true if this action will create a session
     */
    protected boolean isCreateSessionAction(ActionMapping mapping) {
        return contains(mapping.getParameter(), CREATE_SESSION);
    }

    /**
     * Retrieve or get authentication information about the user.  Overridden by subclasses
     * to return the cached AuthToken from session or retrieve it using data out of the form.
     * <p/>
     * The Returned AuthToken should be placed in session for performance reasons.
     *
     * @param ssession current xxi session
     * @param aform    current form
     * @param request  current http request
     * @param response current http response
     * @return authentication information
     * @throws SystemException on runtime error
     */
    protected AuthToken authenticate(StrutsSession ssession, ActionForm aform, HttpServletRequest request, HttpServletResponse response)
            throws SystemException {

        // Subclasses that use the authentication flags override this. It must not return null,
        // because execute calls the token's methods without a null check.
        return new AuthToken();
    }

    /**
     * Utility function to test if action returns multiple forwards.
     *
     * @param mapping current struts mapping
     * @return true if will forward to a logical page based on entrance criteria vs. logical success or rollback
     */
    protected boolean isMultiForwardAction(ActionMapping mapping) {
        return contains(mapping.getParameter(), MULTI_FORWARD);
    }

    /**
     * A null mapping parameter counts as no flags. Otherwise any occurrence of param in config
     * matches.
     */
    private boolean contains(String config, String param) {
        int paramIndex = -1;
        if (config != null) {
            paramIndex = config.indexOf(param);
        }
        return paramIndex != -1;
    }

    /**
     * Overridden by classes and returns correct ActionForward
     *
     * @param ssession  current xxi session
     * @param mapping   current struts mapping
     * @param request   current http request
     * @param response  current http response
     * @return action forward
     */
    protected ActionForward handleMultiForward(StrutsSession ssession, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response) {
        // Returns null, and execute hands that null forward straight back to Struts.
        _log.error("Multi-forward parameter was set in configuration, but handleMultiForward() was not overridden.  Please fix");
        return null;
    }

    /**
     * Overridden by subclasses to perform validation.
     *
     * @param ssession current xxi session
     * @param aform    current form
     * @param request  current http request
     * @param response current http response
     * @throws SystemException on runtime error
     */
    protected void validateForm(StrutsSession ssession, ActionForm aform, HttpServletRequest request, HttpServletResponse response)
            throws SystemException {
    }

    /**
     * This method should construct the Pagebean and return it.
     *
     * @param ssession current xxi session
     * @param aform    current form
     * @param request  current http request
     * @param response current http response
     * @return pagebean to be used to populate the view
     */
    protected PageBean buildPageBean(StrutsSession ssession, ActionForm aform, HttpServletRequest request, HttpServletResponse response) {
        return null;
    }

    /**
     * Overridden by subclasses to perform the application specific logic.
     *
     * @param mapping  current struts mapping
     * @param aform    current form
     * @param request  current http request
     * @param response current http response
     * @param ssession current xxi session
     * @throws ModuleException on module error
     * @throws SystemException on runtime error
     * @throws SystemError     on system failure
     */
    protected void doWork(ActionMapping mapping, ActionForm aform, HttpServletRequest request, HttpServletResponse response, StrutsSession ssession)
            throws ModuleException, SystemException, SystemError {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm aform, HttpServletRequest request, HttpServletResponse response) throws Exception {

        ActionForward theForward = null;
        StrutsSession ssession = null;

        try {
            // Must run before anything else, so the page bean from the previous request moves to
            // the rollback slot before this request can replace it.
            this.clearPageBean(mapping, request);
            // Throws SystemError when no session exists and createSession is not set. That error
            // is caught below and leads to "restart", with ssession still null.
            ssession = this.establishSession(mapping, request);

            //  If action requires authentication, then get AuthToken and check it.  If auth fails forward to authenticate.
            //  If auth passes, then stuff the auth token into the request and continue processing.
            boolean requiresWeakAuthentication = isRequiresWeakAuthenticationAction(mapping);
            boolean requiresStrongAuthentication = isRequiresStrongAuthenticationAction(mapping);
            if (requiresWeakAuthentication || requiresStrongAuthentication) {
                AuthToken authToken = this.authenticate(ssession, aform, request, response);
                // The weak and strong checks are independent. A mapping with both flags needs both
                // to pass.
                if (requiresWeakAuthentication && !authToken.isWeaklyAuthenticated()) {
                    // Returning here skips both updateSession calls, so no page bean is stored for
                    // this request.
                    return makeAuthForward(mapping, request);
                }

                if (requiresStrongAuthentication && !authToken.isStronglyAuthenticated()) {
                    return makeAuthForward(mapping, request);
                }

                request.setAttribute(AUTH_TOKEN_KEY, authToken);
            }

            // A form that is not a BaseForm throws ClassCastException, which ends in the Throwable
            // branch. A null form stays null and processForm skips it.
            BaseForm baseForm = (BaseForm) aform;
            this.processForm(ssession, baseForm, request, response);
            this.doWork(mapping, aform, request, response, ssession);
            PageBean pageBean = this.buildPageBean(ssession, aform, request, response);
            // On success this is the only updateSession call, because the return inside the try
            // skips the one after the catch blocks.
            this.updateSession(mapping, request, ssession, pageBean);

            if (this.isMultiForwardAction(mapping)) {
                return this.handleMultiForward(ssession, mapping, request, response);
            } else {
                return mapping.findForward("success");
            }
        }
        catch (ModuleException mx) {
            // handleModuleException can throw SystemError (from handleCommunicationException) or
            // RuntimeException (from the serialization check). Both are handled here so they don't
            // leave execute.
            try {
                theForward = this.handleModuleException(mapping, request, response, mx);
            }
            catch (SystemError sx) {
                //  Since there could be a binder exception or a Module Exception they could be nested
                theForward = this.handleSystemError(mapping, request, response, sx);
            }
            catch (Throwable t) {
                //  Since there could be a binder exception or a Module Exception they could be nested
                theForward = this.handleUnknownException(mapping, request, response, t);
            }
        }
        catch (SystemException sx) {
            theForward = this.handleSystemException(mapping, request, response, sx);
        }
        catch (SystemError sx) {
            theForward = this.handleSystemError(mapping, request, response, sx);
        }
        catch (Throwable t) {
            // Any other Throwable, including runtime exceptions, is sorted by type. A
            // serialization match throws RuntimeException from here, which leaves execute.
            theForward = this.handleInvocationTargetExceptionCause(mapping, request, response, t);
        }

        PageBean pageBean = null;
        // Only a "rollback" forward restores the previous page bean. For "restart" the page bean
        // stays null, so only the session is stored again.
        if ((theForward != null) && ("rollback".equals(theForward.getName()))) {
            pageBean = this.buildPageBeanForRollback(mapping, request, theForward);
        }
        // Reached only after an exception. ssession may be null here if establishSession failed.
        this.updateSession(mapping, request, ssession, pageBean);

        return theForward;
    }

    protected ActionForward makeAuthForward(ActionMapping mapping, HttpServletRequest request) {
        return mapping.findForward("authenticate");
    }

    protected PageBean buildPageBeanForRollback(ActionMapping mapping, HttpServletRequest request, ActionForward theForward) {
        // Returns whatever clearPageBean or updateSession last stored there, which may be null.
        return (PageBean) request.getSession().getAttribute(KeyConstants.PREVIOUS_PAGE_BEAN);
    }

    protected void processForm(StrutsSession ssession, BaseForm aform, HttpServletRequest request, HttpServletResponse response)
            throws SystemException {

        if (aform != null) {
            if (_log.isDebugEnabled()) {
                _log.debug("Translating form --> " + aform);
            }
            // translate runs before validateForm, so validation sees the translated values.
            aform.translate();
            if (_log.isDebugEnabled()) {
                _log.debug("Validating form --> " + aform);
            }
            this.validateForm(ssession, aform, request, response);
        }
    }

    protected StrutsSession establishSession(ActionMapping mapping, HttpServletRequest request)
            throws SystemError {

        StrutsSession ssession = null;
        boolean createSession = isCreateSessionAction(mapping);
        ssession = lookupSession(request, createSession);

        if (_log.isDebugEnabled() && ssession != null && SessionFactory.instance().isLogSessionAfterEachRequest()) {
            _log.debug("Pre-Action --> " + ssession);
        }

        //  ONCE SESSION FOUND, WE SHOULD SAVE STRUTS CONFIG PARAMETER TO PICK UP WHAT TYPE OF PAGE WE'RE ON.
        if (ssession != null) {
            //--> Saving config parameter allows programmatic use of doWork() method to know the correct
            //     forward current.jsp.
            ssession.setStrutsConfigParameter(mapping.getParameter());
        }

        return ssession;
    }

    /**
     * A null pageBean leaves the page bean attributes alone, but the session object is still
     * written back.
     */
    protected void updateSession(ActionMapping mapping, HttpServletRequest request, StrutsSession ssession, PageBean pageBean) {

        //  ONCE THE ACTION EXECUTES, WE SHOULD SAVE THE CURRENT SESSION OBJECT AND PAGE BEAN

        if (pageBean != null) {
            //  Report back to struts by populating the pageBean as an attribute, keyed by a constant from KeyConstants.
            //  This can either be stored into the http session or request depending on a configurable switch in the sessionFactory
            if (SessionFactory.instance().isPageBeanStoredInSession()) {
                // In session mode the previous page bean is not set here. clearPageBean moves this
                // one into that slot at the start of the next request.
                request.getSession().setAttribute(KeyConstants.PAGE_BEAN, pageBean);
            } else {
                request.setAttribute(KeyConstants.PAGE_BEAN, pageBean);
                //  Determine if the rollback page bean is needed to be saved...  Default is true, so it can be turned off with a mapping parameter.
                //  Unless the noRollbackPageBean flag is set, the pagebean is also saved to session as the previous page bean.
                if (isUseRollbackPageBean(mapping)) {
                    // In request mode the page bean is gone after the request, so a copy goes to
                    // session now to serve a later rollback.
                    request.getSession().setAttribute(KeyConstants.PREVIOUS_PAGE_BEAN, pageBean);
                }
            }
        }

        //  Place session back into the http session as an attribute using the appropriate constant from KeyConstants
        //  to provide a key.
        request.getSession().setAttribute(KeyConstants.XXI_SESSION, ssession);

        if (_log.isDebugEnabled() && ssession != null && SessionFactory.instance().isLogSessionAfterEachRequest()) {
            _log.debug("Post-Action --> " + ssession);
        }

        if (_log.isDebugEnabled() && pageBean != null && SessionFactory.instance().isLogPageBeanAfterEachRequest()) {
            _log.debug("PAGE BEAN --> " + pageBean);
        }
    }

    protected ActionForward handleModuleException(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, ModuleException mx)
            throws SystemError {
        ActionForward theForward;
        Throwable cause = mx.getCause();
        // Only the direct cause is checked. Causes nested deeper fall through to the unknown
        // handler.
        if (cause instanceof InvocationTargetException) {
            theForward = this.handleInvocationTargetException(mapping, request, response, (InvocationTargetException) cause);
        } else if (cause instanceof CommunicationException) {
            theForward = this.handleCommunicationException(mapping, request, response, (CommunicationException) cause);
        } else {
            // Passes mx itself rather than its cause, so the warning log holds the whole chain.
            theForward = this.handleUnknownException(mapping, request, response, mx);
        }

        return theForward;
    }

    protected ActionForward handleUnknownException(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Throwable t)
    {

        reportUnknownError(request);

        //  This is a catch all that will eat all errors and prevent system from crashing, but will drop the stack trace in the log file
        //  for diagnostics.
        if (_log.isWarnEnabled()) {
            _log.warn("UNCHECKED Exception", t);
        }

        this.bustAkamaiCache(response);
        return mapping.findForward("restart");
    }

    protected ActionForward handleInvocationTargetException(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
                                                            InvocationTargetException itx) {
        Throwable cause = itx.getCause();
        return handleInvocationTargetExceptionCause(mapping, request, response, cause);
    }

    protected ActionForward handleInvocationTargetExceptionCause(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,
                                                                 Throwable cause) {

        ActionForward theForward;
        // SystemException leads to "rollback" (recoverable), SystemError to "restart".
        if (cause instanceof SystemException) {
            theForward = this.handleSystemException(mapping, request, response, (SystemException) cause);
        } else if (cause instanceof SystemError) {
            theForward = this.handleSystemError(mapping, request, response, (SystemError) cause);
        } else {
            // Walks the whole cause chain. An InvalidClassException anywhere in it is rethrown
            // instead of becoming a forward.
            Throwable interceptExceptionCause = checkForSerializationError(cause);
            if (interceptExceptionCause != null) {
                //  POSSIBLE serialization ID mismatch  separate out to speed diagnostic ....
                throw new RuntimeException("POSSIBLE SERIALIZATION ID MISMATCH !!  Check jboss server.log files for details.", interceptExceptionCause);
            }
            theForward = this.handleUnknownException(mapping, request, response, cause);
        }

        return theForward;
    }

    protected ActionForward handleCommunicationException(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, CommunicationException cx)
            throws SystemError {
        // Always throws. The caller in execute catches this and sends it to handleSystemError,
        // which gives "restart" with key errors.system.
        throw new SystemError("Backend unavailable, verify EJB containter is running.", "errors.system");
    }


    protected ActionForward handleSystemException(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, SystemException sx) {

        reportError(request, sx.getKey(), sx.getValues());
        if (_log.isWarnEnabled()) {
            _log.warn("FrameworkAction: report recoverable exception and rolls back flow", sx);
        }

        this.bustAkamaiCache(response);
        return mapping.findForward("rollback");
    }

    protected ActionForward handleSystemError(ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, SystemError sx) {
        //  Unrecoverable error: report it and restart the flow
        reportError(request, sx.getKey(), sx.getValues());
        // Session expiry is logged without a stack trace; every other key is logged with it.
        // getKey must not be null here.
        if (!sx.getKey().equals("errors.session.expiry")) {
            if (_log.isErrorEnabled()) {
                _log.error(sx.getMessage(), sx);
            }
        } else {
            if (_log.isErrorEnabled()) {
                _log.error(sx.getMessage());
            }
        }

        this.bustAkamaiCache(response);
        return mapping.findForward("restart");
    }

    protected Throwable checkForSerializationError(Throwable t) {
        // Ends the recursion at the end of the chain. Each link before that is logged at warn
        // level.
        if (t == null) {
            return null;
        }
        if (_log.isWarnEnabled()) {
            _log.warn("*** Chained exception:  " + t.getClass().getName(), t);
        }

        if (t instanceof InvalidClassException) {
            return t;
        }

        return checkForSerializationError(t.getCause());
    }

    /**
     * Every error handler calls this, so error responses carry status 206 instead of 200 and the
     * cache does not keep them.
     */
    protected void bustAkamaiCache(HttpServletResponse response) {
        // Send a non-200 status code so that Akamai doesn't cache this response.
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
    }

	protected void reportUnknownError(HttpServletRequest request) {
		// No substitution values for the generic system message.
		reportError(request, "errors.system", null);
	}

	/**
     * Place the theError message on the page beans messages collection.  Values maybe passed
     * to supply values one would desire to supply to the string.
     *
     * @param request current http request
     * @param key     message resource key of the error
     * @param values  values substituted into the message
     */
    protected void reportError(HttpServletRequest request, String key, String[] values) {
        // saveMessages sets one request attribute, so this replaces any messages saved earlier in
        // the same request.
        ActionMessage thisActionMessage = new ActionMessage(key, values);
        ActionErrors thisActionErrors = new ActionErrors();
        thisActionErrors.add(ActionErrors.GLOBAL_MESSAGE, thisActionMessage);
        saveMessages(request, thisActionErrors);

        //  Publish any previously stored field error messages
        String threadKey = Thread.currentThread().getName();
        // Field errors reach the page only through this call. They are removed from the map so a
        // later request on a thread with the same name does not see them.
        if (_formFieldErrors.containsKey(threadKey)) {
            request.setAttribute("formerror", _formFieldErrors.get(threadKey));

            _formFieldErrors.remove(threadKey);
        }
    }

    /**
     * Place the msgKey on the page beans messages collection.  Values maybe passed to supply values one wants
     * to supply to the string
     *
     * @param request current http request
     * @param msgKey  message resource key
     * @param values  values substituted into the message
     */
    protected void reportMessage(HttpServletRequest request, String msgKey, String[] values) {
        ActionMessage thisActionMessage = new ActionMessage(msgKey, values);
        ActionMessages thisActionMessages = new ActionMessages();
        thisActionMessages.add(ActionMessages.GLOBAL_MESSAGE, thisActionMessage);
        // Uses the same request attribute as reportError, so whichever of the two is called last
        // wins.
        saveMessages(request, thisActionMessages);
    }

    protected void clearPageBean(ActionMapping mapping, HttpServletRequest request)
    {
        // Only session mode needs clearing, because request-scoped page beans end with the
        // request.
        if (SessionFactory.instance().isPageBeanStoredInSession())
        {
            Object pageBeanStored = request.getSession().getAttribute(KeyConstants.PAGE_BEAN);
            //  Determine if the rollback page bean is needed to be saved...  Default is true, so it can be turned off with a mapping parameter.
            //  Unless the noRollbackPageBean flag is set, the stored pagebean is moved to the previous page bean spot.
            if (isUseRollbackPageBean(mapping))
            {
                // When no page bean was stored, this sets null, which removes the previous page
                // bean.
                request.getSession().setAttribute(KeyConstants.PREVIOUS_PAGE_BEAN,pageBeanStored);
            }
            //  Now remove the pagebean from session because SessionFactory is configured to store it in session
            request.getSession().removeAttribute(KeyConstants.PAGE_BEAN);
        }
    }


    /**
     * Retrieves or establishes a session
     *
     * @param request HttpServletRequest
     * @param create  whether to create a new session if none is found
     * @return XXISession
     * @throws com.telriren.framework.strutsresources.exceptions.SystemError
     *          SystemError if no session is found and none may be created
     */
    protected StrutsSession lookupSession(HttpServletRequest request, boolean create)
            throws SystemError {

        // An absent attribute and an attribute holding null, as updateSession may write, are
        // treated the same.
        StrutsSession ssession = (StrutsSession) request.getSession().getAttribute(KeyConstants.XXI_SESSION);


        if (ssession == null) {
            //  Can't find the session object in the http session
            String httpSessionId = request.getSession().getId();
            //  The following mapping parameter indicates whether to create a new session or indicate no session found
            //  by throwing a SessionExpiry error.
            if (create) {
                String message = "Creating new xxi-session for id " + httpSessionId;
                if (_log.isDebugEnabled()) {
                    _log.debug(message);
                }
                ssession = SessionFactory.instance().createSession();
                // The new session takes the HTTP session id. sessionCreated runs only after the id
                // is set.
                ssession.setId(httpSessionId);

                sessionCreated(ssession, request);

            } else {
                //  Do not create session - report error only if session is necessary
                String message = "Cannot find xxi-session with id " + httpSessionId;
                if (_log.isDebugEnabled()) {
                    _log.debug(message);
                }
                // This key is what handleSystemError tests to log without a stack trace.
                throw new SystemError(message, "errors.session.expiry");
            }
        }

        return ssession;
    }

    /**
     * Hook for subclasses, called once per newly created session. It does nothing by default.
     */
    protected void sessionCreated(StrutsSession ssession, HttpServletRequest request) {
    }

    protected boolean isUseRollbackPageBean(ActionMapping mapping) {
        // On by default; a mapping turns it off with noRollbackPageBean.
        return !contains(mapping.getParameter(), NO_ROLLBACK_PAGE_BEAN);
    }
}
