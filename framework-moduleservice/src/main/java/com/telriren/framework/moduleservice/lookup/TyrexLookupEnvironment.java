/*
 * Builds an InitialContext backed by the Tyrex in-memory context factory, with tyrex.naming as the
 * URL context package prefix and "/" as the provider URL.
 */
package com.telriren.framework.moduleservice.lookup;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TyrexLookupEnvironment implements LookupEnvironment {
    public InitialContext getInitialContext() throws NamingException {
        Properties properties = new Properties();
        properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "tyrex.naming.MemoryContextFactory");
        properties.setProperty(Context.URL_PKG_PREFIXES, "tyrex.naming");
        properties.setProperty(Context.PROVIDER_URL, "/");
        // A fresh InitialContext is created from these properties on every call.
        return new InitialContext(properties);
    }
}
