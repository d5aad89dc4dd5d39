/*
 * Measures the wall-clock time each request spends in the rest of the filter chain and logs it
 * with the request URI, but only when the debug init parameter is exactly "on".
 */
package com.telriren.framework.strutsbase.filters;

import com.caucho.server.hmux.HmuxRequest;
import com.caucho.server.http.HttpRequest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class TimerFilter implements Filter {

  private boolean _debug = false;
  private FilterConfig _config = null;

  public void init(FilterConfig filterConfig) throws ServletException {
    _config = filterConfig;

    try {
      String debug = filterConfig.getInitParameter("debug");
      if (debug != null && debug.equals("on")) {
        _debug = true;
      }
      if (_debug) {
        filterConfig.getServletContext().log("*** TimerFilter is active, debugging output is on.");
      } else {
        filterConfig.getServletContext().log("*** TimerFilter is active, debugging output is off.");
      }
    } catch (Exception e) {
      filterConfig.getServletContext().log("*** Exception initializing TimerFilter:  " + e);
    }
  }

  public void destroy() {
    _config = null;
  }

  public void doFilter(
      ServletRequest request,
      ServletResponse response,
      FilterChain chain) throws IOException, ServletException {

    // The elapsed time is computed even when debug is off. It is not measured in a finally block,
    // so a request whose chain throws is neither timed nor logged.
    long before = System.currentTimeMillis();

    chain.doFilter(request, response);

    long after = System.currentTimeMillis();

    String name = "";
    // Any HttpServletRequest matches first, so the container-specific branches apply only to
    // requests that are not HttpServletRequest; any other request keeps the empty name.
    if (request instanceof HttpServletRequest) {
      name = ((HttpServletRequest) request).getRequestURI();
    } else if (request instanceof HmuxRequest) {
      name = ((HmuxRequest) request).getRequestURI();
    } else if (request instanceof HttpRequest) {
      name = ((HttpRequest) request).getRequestURI();
    }

    if (_debug) {
      // Example: before 1000 and after 1250 for URI /app/home.do logs "*** TimerFilter
      // /app/home.do: 250ms".
      _config.getServletContext().log("*** TimerFilter " + name + ": " + (after - before) + "ms");
    }
  }
}
