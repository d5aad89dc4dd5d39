/*
 * Supplies a JNDI InitialContext built without explicit properties, so the standard default naming
 * settings of the runtime apply.
 */
package com.telriren.framework.moduleservice.lookup;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DefaultLookupEnvironment implements LookupEnvironment {
    public InitialContext getInitialContext() throws NamingException {
        return new InitialContext();
    }
}
