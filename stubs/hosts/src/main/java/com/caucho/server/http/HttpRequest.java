// Stand-in for Resin 3's com.caucho.server.http.HttpRequest, the request Resin builds for a plain
// HTTP connection. Only the members the Struts base filters call: getInvocation().getRawURI() and
// the servlet request methods.
package com.caucho.server.http;

import com.caucho.server.connection.AbstractHttpRequest;

import javax.servlet.http.HttpServletRequest;

public class HttpRequest extends AbstractHttpRequest {

  public HttpRequest(HttpServletRequest request) {
    super(request);
  }
}
