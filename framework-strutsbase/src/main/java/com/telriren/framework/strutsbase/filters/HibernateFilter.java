/*
 * Passes each request down the rest of the filter chain and afterwards calls a cleanup method,
 * which init finds by reflection from the hibernateManagerClass and hibernateCleanupMethod init
 * parameters. init must succeed before doFilter, because doFilter relies on the cached Class and
 * Method. The cleanup runs in a finally block, so it happens whether the chain returns or throws.
 * A cleanup failure is only logged and never replaces the chain's own exception.
 */
package com.telriren.framework.strutsbase.filters;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class HibernateFilter implements Filter {

  private boolean _debug = false;
  private FilterConfig _config;
  private String _classname;
  private Class _cleanupClass;
  private Method _cleanupMethod;


  public void init(FilterConfig filterConfig) throws ServletException {
    _config = filterConfig;
    try {
      String debug = filterConfig.getInitParameter("debug");
      // Only the exact, case-sensitive value "on" enables debug logging; "ON" or "true" leave it
      // off.
      if (debug != null && debug.equals("on")) {
        _debug = true;
      }

      // need to find out the cleanup class and method to call
      _classname = filterConfig.getInitParameter("hibernateManagerClass");
      if (_classname == null || _classname.length() == 0) {
        String message =
            "*** HibernateFilter:  init param not found (hibernateManagerClass), die";
        _config.getServletContext().log(message);
        throw new ServletException(message);
      }
      String methodname =
          filterConfig.getInitParameter("hibernateCleanupMethod");
      if (methodname == null || methodname.length() == 0) {
        String message =
            "*** HibernateFilter:  init param not found (hibernateCleanupMethod), die";
        _config.getServletContext().log(message);
        throw new ServletException(message);
      }

      _cleanupClass = Class.forName(_classname);
      // getMethod with no parameter types finds only a public method that takes no arguments,
      // declared or inherited; otherwise NoSuchMethodException is thrown and wrapped below.
      _cleanupMethod = _cleanupClass.getMethod(methodname);

      if (_debug) {
        _config.getServletContext().
            log("*** HibernateFilter is active, debugging output is on.");
        _config.getServletContext().
            log("*** HibernateFilter:  found hibernate manager class:  " + _cleanupClass.getName());
        _config.getServletContext().
            log("*** HibernateFilter:  caching session cleanup method:  " + _cleanupMethod);
      } else {
        _config.getServletContext().
            log("*** HibernateFilter is active, debugging output is off.");
      }
    } catch (ServletException e) {
      // Rethrows the missing-parameter errors unchanged, so only other failures such as
      // ClassNotFoundException are wrapped below.
      throw e;
    } catch (Exception e) {
      String message = "*** Exception initializing HibernateFilter:  " + e;
      _config.getServletContext().log(message);
      throw new ServletException(message, e);
    }
  }

  public void destroy() {
    _config = null;
    _cleanupMethod = null;
  }

  public void doFilter(
      ServletRequest request,
      ServletResponse response,
      FilterChain chain) throws IOException, ServletException {

    try {
      chain.doFilter(request, response);
    } finally {
      if (_debug) {
        _config.getServletContext().
            log("*** HibernateFilter:  cleaning up hibernate session");
      }

      // Picks the call style from the method's modifiers on every request: a static method is
      // invoked with no target, an instance method on a new object.
      int mods = _cleanupMethod.getModifiers();
      if (Modifier.isStatic(mods)) {
        try {
          callStaticMethod(_cleanupMethod);
        } catch (MethodFailedException e) {
          _config.getServletContext().log(
              "*** HibernateFilter:  cannot call static cleanup method, hibernate session cleanup FAILED!", e
          );
        }
      } else {
        try {
          callInstanceMethod(_cleanupClass, _cleanupMethod);
        } catch (MethodFailedException e) {
          _config.getServletContext().log(
              "*** HibernateFilter:  cannot call instance cleanup method, hibernate session cleanup FAILED!", e
          );
        }
      }
    }

  }

  private void callStaticMethod(Method method) throws MethodFailedException {
    try {
      method.invoke(null, (Object[]) null);
    } catch (Exception e) {
      String message = "error invoking static method (" + method.getName() + ")";
      _config.getServletContext().log("*** HibernateFilter:  " + message, e);
      // The failure is logged here and again by doFilter, which then swallows it.
      throw new MethodFailedException(message, e);
    }
  }

  private void callInstanceMethod(Class clazz, Method method) throws MethodFailedException {
    try {
      // Creates a new instance on every request, so the class needs an accessible no-argument
      // constructor and the method sees no state from earlier calls.
      method.invoke(clazz.newInstance(), (Object[]) null);
    } catch (Exception e) {
      String message = "error invoking instance method (" + method.getName() + ")";
      _config.getServletContext().log("*** HibernateFilter:  " + message, e);
      throw new MethodFailedException(message, e);
    }
  }

  /**
   * A private checked exception that lets doFilter catch cleanup failures apart from the chain's
   * own IOException or ServletException.
   */
  private static final class MethodFailedException extends Exception {
    public MethodFailedException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
