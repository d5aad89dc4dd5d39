// Stand-in for Resin 3's com.caucho.server.hmux.HmuxRequest, the request Resin builds for a
// connection from its hmux load balancer (mod_caucho). Only the members the Struts base filters
// call: getInvocation().getRawURI() and the servlet request methods.
package com.caucho.server.hmux;

import com.caucho.server.connection.AbstractHttpRequest;

import javax.servlet.http.HttpServletRequest;

public class HmuxRequest extends AbstractHttpRequest {

  public HmuxRequest(HttpServletRequest request) {
    super(request);
  }
}
