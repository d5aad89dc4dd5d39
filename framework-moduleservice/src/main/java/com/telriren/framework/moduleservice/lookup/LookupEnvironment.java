/*
 * Abstracts how a JNDI InitialContext is obtained, so the naming provider can be swapped by
 * implementation.
 */
package com.telriren.framework.moduleservice.lookup;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public interface LookupEnvironment {
    InitialContext getInitialContext() throws NamingException;
}
