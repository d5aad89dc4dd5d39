/*
 * Stores an error message and optional stack-trace text as request attributes, then forwards the
 * request to a configurable error page; it can also set 204 or 404 status codes. The attribute
 * names and page path are static and shared by every caller, so changing one affects all later
 * forwards. One lazily created instance is handed out by both instance() and getInstance().
 */
package com.telriren.framework.web.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorMessageBuilder {

  /**
   * Created on the first call to instance() or getInstance(). The private constructor prevents any
   * other way of making one.
   */
  private static ErrorMessageBuilder _instance;
  private static String _errorMessageAttributeName="errormessage";
  private static String _errorDetailAttributeName="errordetail";
  private static String _errorPage="/pages/unhandled-exception.jsp";
  
  public static String getErrorMessageAttributeName() { return _errorMessageAttributeName; }
  public static void setErrorMessageAttributeName(String errorMessageAttributeName) { ErrorMessageBuilder._errorMessageAttributeName = errorMessageAttributeName; }
  public static String getErrorDetailAttributeName() { return _errorDetailAttributeName; }
  public static void setErrorDetailAttributeName(String errorDetailAttributeName) { ErrorMessageBuilder._errorDetailAttributeName = errorDetailAttributeName; }
  public static String getErrorPage() { return _errorPage; }
  public static void setErrorPage(String errorPage) { ErrorMessageBuilder._errorPage = errorPage; }
  
  public static ErrorMessageBuilder instance(){
    if(_instance==null){
      createInstance();
    }
    return _instance;
  }
  
  public static ErrorMessageBuilder getInstance(){
    if(_instance==null){
      createInstance();
    }
    return _instance;
  }
  
  /**
   * Checks for null again while holding the class lock, so callers that pass the unsynchronized
   * check in the accessors at the same time still construct only one object.
   */
  private static synchronized void createInstance(){
     if(_instance==null){
       _instance=new ErrorMessageBuilder();
     }
  }
  
  private ErrorMessageBuilder(){    
  }

  
  public void returnNoContentInRequest204(HttpServletResponse response)
  {
    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
  }
  
  public void returnRequestPageNotFound404(HttpServletResponse response)
  {
    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  }
  
  public void return404(HttpServletResponse response)
  {
    this.returnRequestPageNotFound404(response);
  }
  
  public void returnException( HttpServletRequest request, HttpServletResponse response, Throwable e )
      throws ServletException, IOException
  {
    // Shows the throwable's own message as the text. e must not be null here, because getMessage
    // is called on it before anything else.
    returnException(request, response, e.getMessage(), e );
  }

  public void returnException( HttpServletRequest request, HttpServletResponse response, String message, Throwable e )
      throws ServletException, IOException
  {
    // The message attribute is always set, even when message is null.
    request.setAttribute(getErrorMessageAttributeName(), message);
    if(e!=null){ //If null, no detail is set.  The page can handle that
      request.setAttribute(getErrorDetailAttributeName(), getStackTrace(e));
    }
    // The servlet container resolves the page path against the context root. forward throws
    // IllegalStateException if the response is already committed.
    request.getRequestDispatcher(getErrorPage()).forward( request, response );
  }

  /**
   * Captures the same text printStackTrace would write to stderr, including any causes, as a
   * String.
   */
  public String getStackTrace(Throwable e) {
    StringWriter sWriter = new StringWriter();
    PrintWriter pWriter = new PrintWriter(sWriter);
    e.printStackTrace(pWriter);
    // Pushes everything written so far into the StringWriter before its contents are read.
    pWriter.flush();
    return sWriter.toString();
  }  
}
