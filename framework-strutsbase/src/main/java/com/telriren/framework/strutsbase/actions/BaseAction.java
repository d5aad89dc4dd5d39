package com.telriren.framework.strutsbase.actions;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.strutsbase.delegates.ActionDelegate;
import com.telriren.framework.strutsbase.forms.BaseForm;
import com.telriren.framework.strutsbase.pagebeans.PageBean;
import com.telriren.framework.strutsbase.pagebeans.builders.PageBeanBuilder;
import com.telriren.framework.strutsbase.sessions.SessionFactory;
import com.telriren.framework.strutsbase.sessions.StrutsSession;
import com.telriren.framework.strutsbase.validators.FormValidator;
import com.telriren.framework.strutsresources.exceptions.SystemError;
import com.telriren.framework.strutsresources.exceptions.SystemException;

import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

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
 * <pre>
 * Base action for all struts actions.  Subclasses have the option
 * of creating a new xxi-session or re-using an existing one.
 * </pre>
 * 
 */
public abstract class BaseAction extends Action {

  // Constants
  protected static final String CREATE_SESSION = "createSession";
  /**
   * Both flags are matched as substrings of the mapping's parameter, so one parameter such as
   * "createSession,multiForward" enables both.
   */
  protected static final String MULTI_FORWARD = "multiForward";

  protected final Log _log = LogFactory.getLog(this.getClass());
  /**
   * Subclasses set these. execute always calls _delegate, while _validator and _builder are
   * skipped when null.
   */
  protected ActionDelegate _delegate;
  protected FormValidator _validator;
  protected PageBeanBuilder _builder;
  
  
  /**
   * Determine if the configuration for this action says that a new xxi-session needs
   * to be created instead of looking for one in the current request.
   *  
   * @param mapping
   * @return
   */
  protected boolean isCreateSessionAction(ActionMapping mapping) {
    return contains(mapping.getParameter(), CREATE_SESSION);
  }

  /**
   * Determine if the configuration for this action needs to decide where to 
   * forward the user.
   * 
   * @param mapping
   * @return
   */
  protected boolean isMultiForwardAction(ActionMapping mapping) {
    return contains(mapping.getParameter(), MULTI_FORWARD);
  }

  /**
   * Check whether the target string contains the candidate; a null target never does.
   * 
   * @param target
   * @param candidate
   * @return
   */
  private boolean contains(String target, String candidate) {
    // Plain substring test. The candidate counts anywhere in the target, including inside a longer
    // word.
    int index = -1;
    if (target != null) {
      index = target.indexOf(candidate);
    }
    return (index != -1);
  }
  
  /* (non-Javadoc)
   * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, 
   * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, 
   * javax.servlet.http.HttpServletResponse)
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm aform,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
    // Order per request: save and clear the old page bean, find the xxi-session, copy the request
    // parameters, translate and validate the form, run the delegate, build the page bean, then
    // forward. Any exception goes to the handlers below, which choose a ROLLBACK or RESTART
    // forward.
    StrutsSession session = null;
    ActionForward next;
    try {
      // Done first so that "previouspagebean" holds the last page bean before anything here can
      // fail. A ROLLBACK forward restores it.
      clearPageBean(request);
      // Find the session
      boolean createSession = isCreateSessionAction(mapping);
      // Either returns the stored session, creates one, or throws SystemError with key
      // "errors.session.expiry".
      session = lookupSession(request, createSession);

      if (_log.isDebugEnabled() && (session != null) && SessionFactory.instance().isLogSessionAfterEachRequest()) {
        _log.debug("Pre-Action --> " +  session);
      }
      
      // Tell the session what config it was called from
      session.setStrutsConfigParameter(mapping.getParameter());
      
      // Copy HTTP request parameters to the session
      Map httpRequestParameters = new HashMap();
      // getParameter keeps only the first value of a multi-valued parameter, so the session gets
      // one string per name.
      Enumeration keys = request.getParameterNames();
      while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          String value = request.getParameter(key);
          httpRequestParameters.put(key, value);
      }
      session.setHttpRequestParameters(httpRequestParameters);

      // Translation and validation
      BaseForm form = (BaseForm)aform;
      if (form != null) {
    	  if (_log.isDebugEnabled()) {
              _log.debug("Translating action form:  " + form);
          }
          // Translated before validation so the validator checks the converted values.
          form.translate();
          if (_log.isDebugEnabled()) {
              _log.debug("Translated action form:  " + form);
          }
          if (_validator != null) {
        	  if (_log.isDebugEnabled()) {
                  _log.debug("Validating action form:  " + form);
              }
        	  _validator.validate(session, form);
          }
      }
      
      // Process the action
      _delegate.setHttpServletRequest(request);
      _delegate.setHttpServletResponse(response);
      _delegate.doWork(session, form);
      
      // Page bean; the xxi-session is stored with or without one
      PageBean pageBean = null;
      if (_builder != null) {
        pageBean = _builder.buildPageBean(session);
      }
      updateSession(request, session, pageBean);
      
      // Success -- what screen to route to depends on the configuration
      boolean multiForward = isMultiForwardAction(mapping);
      if (multiForward) {
        return handleMultiForward(session, mapping);
      } else {
        return mapping.findForward(ActionForwardConstants.SUCCESS);
      }
    } catch (ModuleException e) {
        // Handle module exceptions
        try {
          // handleCommunicationException answers by throwing SystemError, and the inner catch
          // turns that into a RESTART forward.
          next = handleModuleException(mapping, request, response, e);
        } catch (SystemError error) {
          // See if something went wrong with the exception handling
          next = handleSystemError(mapping, request, response, error);
        } catch (Throwable t) {
          // Handle any other types of exceptions
          next = handleUnknownException(mapping, request, response, t);
        }
    } catch (SystemException e) {
        next = handleSystemException(mapping, request, response, e);
    } catch (SystemError e) {
        next = handleSystemError(mapping, request, response, e);
    } catch (Throwable t) {
        // SystemException and SystemError are already caught above. Here this only checks for a
        // serialization mismatch, which is rethrown out of execute, and otherwise yields RESTART.
        next = handleInvocationTargetExceptionCause(mapping, request, response, t);
    }
    
    // When there is an error, make sure the page bean is up to date
    PageBean pageBean = null;
    // Only ROLLBACK restores the saved page bean. RESTART leaves none, and in session storage mode
    // "pagebean" stays cleared.
    if (ActionForwardConstants.ROLLBACK.equals(next.getName())) {
        pageBean = (PageBean)request.getSession().getAttribute("previouspagebean");
    }
    // If the session lookup failed, session is null here, and setting a null attribute removes
    // "xxisession" from the HTTP session.
    updateSession(request, session, pageBean);
    return next;
  }
  
  /**
   * After the action completes, we want to re-establish state in the http request
   * based on information from the session.
   * 
   * @param request
   * @param session
   * @param pageBean
   */
  protected void updateSession(HttpServletRequest request,
                               StrutsSession session,
                               PageBean pageBean) {
      // Set page bean if present
      if (pageBean != null) {
          // In request mode the bean is also kept in the HTTP session as "previouspagebean",
          // because clearPageBean saves it only in session mode.
          if (SessionFactory.instance().isPageBeanStoredInSession()) {
              request.getSession().setAttribute("pagebean", pageBean);
          } else {
              request.setAttribute("pagebean", pageBean);
              request.getSession().setAttribute("previouspagebean", pageBean);
          }
      }
      
      // Set xxi-session
      request.getSession().setAttribute("xxisession", session);
      
      if (_log.isDebugEnabled() && (session != null) && SessionFactory.instance().isLogSessionAfterEachRequest()) {
        _log.debug("Post-Action --> " +  session);
      }
      if (_log.isDebugEnabled() && (pageBean != null) && SessionFactory.instance().isLogPageBeanAfterEachRequest()) {
        _log.debug("PAGE BEAN --> " + pageBean);
      }
  }
  
  /**
   * Handle module-level exceptions by dispatching on their cause.
   * 
   * @param mapping
   * @param request
   * @param response
   * @param e
   * @return
   * @throws SystemError
   */
  protected ActionForward handleModuleException(ActionMapping mapping,
                                                HttpServletRequest request,
                                                HttpServletResponse response,
                                                ModuleException e) throws SystemError {
      Throwable cause = e.getCause();
      if (cause instanceof InvocationTargetException) {
          return handleInvocationTargetException(mapping, request, response, (InvocationTargetException)cause);
      } else if (cause instanceof CommunicationException) {
          return handleCommunicationException(mapping, request, response, (CommunicationException)cause);
      } else {
          // Passes the ModuleException itself, not its cause, to the unknown-error handler.
          return handleUnknownException(mapping, request, response, e);
      }
  }
  
  /**
   * Just in case an unknown error made it this far
   * 
   * @param mapping
   * @param request
   * @param response
   * @param t
   * @return
   */
  protected ActionForward handleUnknownException(ActionMapping mapping,
                                                 HttpServletRequest request,
                                                 HttpServletResponse response,
                                                 Throwable t) {
      reportUnknownError(request);
      if (_log.isWarnEnabled()) {
          _log.warn("UNCHECKED Exception", t);
      }
      bustAkamaiCache(response);
      return mapping.findForward(ActionForwardConstants.RESTART);
  }
  
  /**
   * Determine what the cause of the invocation target exception was and
   * adapt the error based on the underlying cause.
   * 
   * @param mapping
   * @param request
   * @param response
   * @param e
   * @return
   */
  protected ActionForward handleInvocationTargetException(ActionMapping mapping,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response,
                                                          InvocationTargetException e) {
      Throwable cause = e.getCause();
      return handleInvocationTargetExceptionCause(mapping, request, response, cause);
  }
  
  /**
   * Unwrap the cause of the invocation target exception
   * @param mapping
   * @param request
   * @param response
   * @param cause
   * @return
   */
  protected ActionForward handleInvocationTargetExceptionCause(ActionMapping mapping,
                                                               HttpServletRequest request,
                                                               HttpServletResponse response,
                                                               Throwable cause) {
      if (cause instanceof SystemException) {
          return handleSystemException(mapping, request, response, (SystemException)cause);
      } else if (cause instanceof SystemError) {
          return handleSystemError(mapping, request, response, (SystemError)cause);
      } else {
          Throwable t = checkForSerializationError(cause);
          if (t != null) {
              // Reached from the outer catch in execute, this escapes execute. Reached from the
              // module-exception path, the inner catch turns it into RESTART.
              throw new RuntimeException("POSSIBLE SERIALIZATION ID MISMATCH !!  " +
                      "Check jboss server.log files for details.", t);
          }
          return handleUnknownException(mapping, request, response, cause);
      }
  }
  
  /**
   * CommunicationException occurs when there is a problem communicating with the
   * back end container.  The user needs to restart.
   * 
   * @param mapping
   * @param request
   * @param response
   * @param e
   * @return
   * @throws SystemError
   */
  protected ActionForward handleCommunicationException(ActionMapping mapping,
                                                       HttpServletRequest request,
                                                       HttpServletResponse response,
                                                       CommunicationException e) throws SystemError {
      throw new SystemError("Backend unavailable, verify EJB containter is running.",
                            "errors.system");
  }
  
  /**
   * Exceptions declared by business logic
   * 
   * @param mapping
   * @param request
   * @param response
   * @param e
   * @return
   */
  protected ActionForward handleSystemException(ActionMapping mapping,
                                                HttpServletRequest request,
                                                HttpServletResponse response,
                                                SystemException e) {
      reportError(request, e.getKey(), e.getValues());
      if (_log.isDebugEnabled()) {
          _log.debug(e.getMessage(), e);
      }
      bustAkamaiCache(response);
      return mapping.findForward(ActionForwardConstants.ROLLBACK);
  }
  
  /**
   * Exceptions declared by the framework itself
   * 
   * @param mapping
   * @param request
   * @param response
   * @param e
   * @return
   */
  protected ActionForward handleSystemError(ActionMapping mapping,
                                            HttpServletRequest request,
                                            HttpServletResponse response,
                                            SystemError e) {
      reportError(request, e.getKey(), e.getValues());
      // Session expiry is raised by lookupSession when "xxisession" is missing and is routine, so
      // it is logged without a stack trace.
      if (!e.getKey().equals("errors.session.expiry")) {
          if (_log.isErrorEnabled()) {
              _log.error(e.getMessage(), e);
          }
      } else {
          if (_log.isErrorEnabled()) {
              _log.error(e.getMessage());
          }
      }
      bustAkamaiCache(response);
      return mapping.findForward(ActionForwardConstants.RESTART);
  }
  
  /**
   * Attempt to detect serialization version ID mismatch.
   * @param t Nested Throwable instance
   * @return The Throwable instance or null if not a serialization version mismatch
   */
  protected Throwable checkForSerializationError(Throwable t) {
      // Walks the cause chain recursively and stops when getCause returns null.
      if (t == null) {
          return null;
      }
      if (_log.isDebugEnabled()) {
          _log.debug("*** Chained exception:  " + t.getClass().getName(), t);
      }
      // An InvalidClassException anywhere in the chain triggers the runtime exception in the
      // caller.
      if (t instanceof InvalidClassException) {
          // Looks like we got the root of our problem, a serialization version
          // ID mismatch
          return t;
      }
      return (checkForSerializationError(t.getCause()));
  } 

  protected void bustAkamaiCache(HttpServletResponse response) {
      // Every error handler calls this, so error forwards go out with status 206 rather than 200.
      response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
  }

  
  /**
   * Just in case there was an unknown error
   * 
   * @param request
   */
  protected void reportUnknownError(HttpServletRequest request) {
    reportError(request, "errors.system", null);
  }
  
  /**
   * Save the error as a global message on the request
   * @param request
   * @param key
   * @param values
   */
  protected void reportError(HttpServletRequest request,
                             String key, String[] values) {
    ActionMessage error = new ActionMessage(key, values);
    ActionErrors errors = new ActionErrors();
    errors.add(ActionErrors.GLOBAL_MESSAGE, error);
    // Errors are stored with saveMessages, so they land under the messages attribute, not the
    // errors attribute.
    saveMessages(request, errors);
  }
  
  protected void reportMessage(HttpServletRequest request,
                               String key, String[] values) {
    ActionMessage message = new ActionMessage(key, values);
    ActionMessages messages = new ActionMessages();
    messages.add(ActionMessages.GLOBAL_MESSAGE, message);
    saveMessages(request, messages);
  }

  /**
   * @return the forward that should be used
   */
  protected ActionForward handleMultiForward(StrutsSession session, ActionMapping mapping) {
    // This base version always returns null, so an action mapped with multiForward needs an
    // override to return a forward.
    return null;
  }
    
  /**
   * Clear the page bean that was used in the request
   * @param request
   */
  protected void clearPageBean(HttpServletRequest request) {
      // In request mode there is nothing to clear here, because updateSession already saved the
      // previous bean as "previouspagebean".
      if (SessionFactory.instance().isPageBeanStoredInSession()) {
          Object pagebean = request.getSession().getAttribute("pagebean");
          // Store page bean in case of error forward
          request.getSession().setAttribute("previouspagebean", pagebean);
          request.getSession().removeAttribute("pagebean");
      }
      
  }
  
  /**
   * Find an existing session or create a new one
   * 
   * @param request HTTP servlet request
   * @param create Whether to create a new session if an existing one is not found
   * @return
   */
  protected StrutsSession lookupSession(HttpServletRequest request,
                                        boolean create) throws SystemError {
    // The xxi-session lives in the HTTP session under "xxisession" and takes the HTTP session's id
    // when created.
    StrutsSession session = (StrutsSession)request.getSession().getAttribute("xxisession");
    if (session == null) {
      String id = request.getSession().getId();
      if (!create) {
        String message = "Cannot find xxi-session with id " + id;
        if (_log.isDebugEnabled()) {
          _log.debug(message);
        }
        // handleSystemError recognizes this key and logs it without a stack trace.
        throw new SystemError(message, "errors.session.expiry");
      } else {
        String message = "Creating new xxi-session for id " + id;
        if (_log.isDebugEnabled()) {
          _log.debug(message);
        }
        session = SessionFactory.instance().createSession();
        session.setId(id);
      }
    }
    return session;
  }
}
