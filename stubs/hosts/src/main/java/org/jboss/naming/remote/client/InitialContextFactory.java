// Stands in for the JBoss 7 server that JBoss remote naming (jboss-remote-naming's client
// InitialContextFactory, remote://host:port) reaches: its contexts serve, in this JVM, the EJBs the
// stand-in deploys. Each META-INF/jboss-remote-ejbs.properties on the context class loader deploys
// beans as "app/module/distinct/bean!interface=bean class"; an empty distinct name may be written
// or left out ("a/m//b!i" and "a/m/b!i" are the same name). A lookup gives a new bean instance.
package org.jboss.naming.remote.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Serves JNDI lookups in this JVM from the bean names listed in every
 * META-INF/jboss-remote-ejbs.properties on the context class loader, each name mapped to a bean
 * class. Unlike jboss-remote-naming's client factory, which connects to the server named by the
 * provider URL, this stub opens no connection and uses that URL only in its not-found message.
 */
public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

    public static final String DEPLOYMENTS = "META-INF/jboss-remote-ejbs.properties";

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Properties deployments = new Properties();
        try {
            Enumeration<URL> resources = loader.getResources(DEPLOYMENTS);
            while (resources.hasMoreElements()) {
                InputStream in = resources.nextElement().openStream();
                try {
                    Properties deployed = new Properties();
                    deployed.load(in);
                    for (String name : deployed.stringPropertyNames()) {
                        deployments.setProperty(ejbName(name), deployed.getProperty(name).trim());
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            CommunicationException ce = new CommunicationException("Cannot read " + DEPLOYMENTS);
            ce.setRootCause(e);
            throw ce;
        }
        return new RemoteContext(environment, deployments, loader);
    }

    /**
     * "app/module//bean!interface" (an empty distinct name) becomes "app/module/bean!interface".
     */
    private static String ejbName(String name) {
        return name.trim().replace("//", "/");
    }

    private static class RemoteContext implements Context {
        private final Hashtable<Object, Object> _environment;
        private final Properties _deployments;
        private final ClassLoader _loader;

        RemoteContext(Hashtable<?, ?> environment, Properties deployments, ClassLoader loader) {
            _environment = environment == null ? new Hashtable<Object, Object>() : new Hashtable<Object, Object>(environment);
            _deployments = deployments;
            _loader = loader;
        }

        public Object lookup(String name) throws NamingException {
            String beanClass = _deployments.getProperty(ejbName(name));
            if (beanClass == null) {
                throw new NameNotFoundException(name + " is not deployed at " + _environment.get(PROVIDER_URL));
            }
            try {
                // Each lookup creates a new local instance of the listed class, where the real
                // remote naming client returns a proxy that calls the bean on the server.
                return Class.forName(beanClass, true, _loader).newInstance();
            } catch (Exception e) {
                NamingException ne = new NamingException("Cannot create " + beanClass + " for " + name);
                ne.setRootCause(e);
                throw ne;
            }
        }

        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        public Hashtable<?, ?> getEnvironment() {
            return new Hashtable<Object, Object>(_environment);
        }

        public void close() {
        }

        // Nothing else is served: the stand-in's deployments are read-only.
        public void bind(Name name, Object obj) throws NamingException { throw unsupported(); }
        public void bind(String name, Object obj) throws NamingException { throw unsupported(); }
        public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
        public void rebind(String name, Object obj) throws NamingException { throw unsupported(); }
        public void unbind(Name name) throws NamingException { throw unsupported(); }
        public void unbind(String name) throws NamingException { throw unsupported(); }
        public void rename(Name oldName, Name newName) throws NamingException { throw unsupported(); }
        public void rename(String oldName, String newName) throws NamingException { throw unsupported(); }
        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<NameClassPair> list(String name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<Binding> listBindings(String name) throws NamingException { throw unsupported(); }
        public void destroySubcontext(Name name) throws NamingException { throw unsupported(); }
        public void destroySubcontext(String name) throws NamingException { throw unsupported(); }
        public Context createSubcontext(Name name) throws NamingException { throw unsupported(); }
        public Context createSubcontext(String name) throws NamingException { throw unsupported(); }
        public Object lookupLink(Name name) throws NamingException { throw unsupported(); }
        public Object lookupLink(String name) throws NamingException { throw unsupported(); }
        public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
        public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }
        public Name composeName(Name name, Name prefix) throws NamingException { throw unsupported(); }
        public String composeName(String name, String prefix) throws NamingException { throw unsupported(); }
        public Object addToEnvironment(String propName, Object propVal) throws NamingException { throw unsupported(); }
        public Object removeFromEnvironment(String propName) throws NamingException { throw unsupported(); }
        public String getNameInNamespace() throws NamingException { throw unsupported(); }

        private static OperationNotSupportedException unsupported() {
            return new OperationNotSupportedException("Not served by the JBoss remote naming stand-in");
        }
    }
}
