// Stand-in for Resin 3's com.caucho.server.dispatch.Invocation (the decoded target of a request),
// with only the member the Struts base filters call: getRawURI().
package com.caucho.server.dispatch;

public class Invocation {

  private final String _rawURI;

  /**
   * Takes the URI as it came on the request line; the query string is cut off, as Resin does.
   */
  public Invocation(String rawRequestLine) {
    int query = rawRequestLine.indexOf('?');
    _rawURI = query < 0 ? rawRequestLine : rawRequestLine.substring(0, query);
  }

  /**
   * The URI before any decoding or normalisation.
   */
  public String getRawURI() {
    return _rawURI;
  }
}
