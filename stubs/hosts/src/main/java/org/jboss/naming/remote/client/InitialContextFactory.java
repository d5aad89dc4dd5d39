// Stands in for JBoss remote naming (jboss-remote-naming): the client InitialContextFactory that
// JBoss7SynchronousProxy names when it runs outside JBoss. A placeholder: no remote naming server
// is reachable here, so it refuses to create a context.
package org.jboss.naming.remote.client;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        throw new NamingException("No JBoss remote naming server for "
                + (environment == null ? null : environment.get(Context.PROVIDER_URL)));
    }
}
