// Stand-in for Resin 3's com.caucho.server.connection.AbstractHttpRequest, the base of its HTTP
// and hmux request classes: a servlet request that also gives the Invocation it was dispatched by.
// Here it wraps the request of the container that runs the code.
package com.caucho.server.connection;

import com.caucho.server.dispatch.Invocation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public abstract class AbstractHttpRequest extends HttpServletRequestWrapper {

  private final Invocation _invocation;

  protected AbstractHttpRequest(HttpServletRequest request) {
    super(request);
    // getRequestURI is not decoded by the container, so it is the raw URI of the request line
    _invocation = new Invocation(request.getRequestURI());
  }

  public Invocation getInvocation() {
    return _invocation;
  }
}
