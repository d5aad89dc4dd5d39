/*
 * Starts the remote proxies of remote/modules.xml once for the class and calls each through
 * ModuleLookupService, checking that answers, the declared GreetingException and undeclared
 * failures come through. The EJB 2 proxies reach Home in a tyrex memory context; Home creates a
 * BeanObject per call, whose removals a static counter shared by all tests records. JMX operations
 * of the proxy MBeans are called on the platform server. The HTTP test starts its own Jetty and
 * edits its configuration in code to fill in real ports.
 */
package com.telriren.framework.moduleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telriren.framework.http.HTTPCommunicator;
import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.HttpProxyServlet;
import com.telriren.framework.moduleproxy.JBoss7SynchronousProxy;
import com.telriren.framework.moduleproxy.TimerSynchronousProxy;
import com.telriren.framework.moduleproxy.exceptions.HttpConnectionException;
import com.telriren.framework.moduleproxy.util.Base64Utils;
import com.telriren.framework.moduleservice.impl.configuration.generated.ModuleConfigurations;
import com.telriren.framework.moduleservice.impl.configuration.generated.ProxyConfiguration;

import java.io.InvalidClassException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote proxies that ModuleLoaderService makes from the remote/ files. The EJB 2 proxies'
 * naming server is tyrex's memory context, the JBoss 7 proxy's the JBoss remote naming stand-in
 * (stubs/hosts), which deploys GreeterBean through META-INF/jboss-remote-ejbs.properties, and the
 * HTTP serializer proxy's HttpProxyServlet in a Jetty on 127.0.0.1.
 */
public class RemoteProxiesTest {

    private static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();

    /**
     * Declares GreetingException, which the tests expect to arrive unchanged, and ModuleException,
     * which the tests expect for failures the interface does not declare.
     */
    public interface Greeter {
        String greet(String name) throws GreetingException, ModuleException;
    }

    public static class GreetingException extends Exception {
        public GreetingException(String message) {
            super(message);
        }
    }

    /**
     * An empty name is refused with the declared exception; null fails undeclared.
     */
    public static class GreeterBean implements Greeter {
        public String greet(String name) throws GreetingException {
            // For null, name.length() throws NullPointerException, the undeclared failure the
            // tests see as ModuleException.
            if (name.length() == 0) {
                throw new GreetingException("no name");
            }
            return "Hello " + name;
        }
    }

    public interface GreeterHome extends EJBHome {
        GreeterObject create() throws CreateException, RemoteException;
    }

    public interface GreeterObject extends EJBObject {
        String greet(String name) throws GreetingException, RemoteException;
    }

    /**
     * create hands out a new BeanObject each time; the other home methods do nothing or return
     * null, and no test uses them.
     */
    public static class Home implements GreeterHome {
        public GreeterObject create() {
            return new BeanObject();
        }

        public void remove(Handle handle) {
        }

        public void remove(Object primaryKey) {
        }

        public EJBMetaData getEJBMetaData() {
            return null;
        }

        public HomeHandle getHomeHandle() {
            return null;
        }
    }

    public static class BeanObject extends GreeterBean implements GreeterObject {
        /**
         * Static and atomic, so the count spans bean instances and threads; tests compare it
         * before and after a call and never reset it.
         */
        static final AtomicInteger REMOVED = new AtomicInteger();

        public void remove() {
            REMOVED.incrementAndGet();
        }

        public EJBHome getEJBHome() {
            return null;
        }

        public Object getPrimaryKey() {
            return null;
        }

        public Handle getHandle() {
            return null;
        }

        public boolean isIdentical(EJBObject other) {
            return other == this;
        }
    }

    /**
     * Empty, so GreeterModule can register as a standard MBean with no attributes or operations.
     */
    public interface GreeterModuleMBean {
    }

    /**
     * The module HttpProxyServlet calls; it names Greeter itself, as the servlet looks there.
     */
    public static class GreeterModule extends GreeterBean implements Greeter, ModuleLifecycle, GreeterModuleMBean {
        public void initialize(String configurationUrl) {
        }

        public void shutdown() {
        }
    }

    @BeforeClass
    public static void deploy() throws Exception {
        // Bound before initialize, because a proxy that does not defer looks its home up while
        // initializing, as the missing.xml case shows.
        ejbServer().rebind("GreeterHome", new Home());
        ModuleLoaderService.getInstance().initialize("remote/modules.xml");
    }

    @AfterClass
    public static void undeploy() {
        // Shuts down everything deploy started; the tests in between share the same proxies.
        ModuleLoaderService.getInstance().shutdown();
    }

    /**
     * A new context on provider URL ejbserver of the tyrex memory naming; what is bound here is
     * what the EJB 2 proxies find.
     */
    private static Context ejbServer() throws NamingException {
        Properties env = new Properties();
        env.setProperty(Context.INITIAL_CONTEXT_FACTORY, "tyrex.naming.MemoryContextFactory");
        env.setProperty(Context.PROVIDER_URL, "ejbserver");
        return new InitialContext(env);
    }

    private static Greeter lookup(String name) throws ModuleLookupException {
        return (Greeter) ModuleLookupService.getInstance().lookupModule(name);
    }

    @Test
    public void ejb2ProxiesCreateCallAndRemoveTheBean() throws Exception {
        // The same checks for each EJB 2 proxy; the name is the assertion message, to show which
        // one failed.
        for (String name : new String[] {"SyncGreeter", "TimerGreeter", "LegacyGreeter"}) {
            Greeter greeter = lookup(name);
            int removed = BeanObject.REMOVED.get();
            // answered by the proxy, without a bean
            assertEquals(name, greeter.hashCode(), greeter.hashCode());
            assertTrue(name, greeter.equals(greeter));
            assertEquals(name, "Hello Ann", greeter.greet("Ann"));
            // One removal across hashCode, equals and greet shows a bean was created and removed
            // only for greet.
            assertEquals(name, removed + 1, BeanObject.REMOVED.get());
            assertEquals(name, "no name", assertThrows(GreetingException.class, () -> greeter.greet("")).getMessage());
            // null makes the bean throw NullPointerException, which greet does not declare, and
            // the proxy turns it into ModuleException.
            assertThrows(name, ModuleException.class, () -> greeter.greet(null));
        }
    }

    @Test
    public void timerProxyLogsTheTimeOfEachCall() throws Exception {
        final List<String> logged = new CopyOnWriteArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Only INFO messages are kept, and the assertion expects exactly one for the call.
                if (event.getLevel() == Level.INFO) {
                    logged.add(event.getRenderedMessage());
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(TimerSynchronousProxy.class).addAppender(appender);
        try {
            lookup("TimerGreeter").greet("Ann");
            // Example of a matching line: *** RemoteProxiesTest$Greeter::greet: 12ms.
            assertTrue(logged.toString(), logged.size() == 1 && logged.get(0).matches("\\*\\*\\* RemoteProxiesTest\\$Greeter::greet: \\d+ms"));
        } finally {
            // Removed so later calls do not log into this list.
            Logger.getLogger(TimerSynchronousProxy.class).removeAppender(appender);
        }
    }

    @Test
    public void ejb2HomeIsLookedUpLaterOnlyWhenDeferralIsAllowed() throws Exception {
        // LateHome was not bound when LateGreeter was initialized
        ejbServer().rebind("LateHome", new Home());
        // LateGreeter may defer, so its home is looked up at the first call and is found now.
        assertEquals("Hello Ann", lookup("LateGreeter").greet("Ann"));

        // missing.xml names a home that is never bound and may not defer, so initialize fails with
        // the lookup error as the cause.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ModuleLoaderService.getInstance().initialize("remote/missing.xml"));
        assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Error looking up home interface"));
    }

    @Test
    public void jboss7ProxyCallsTheDeployedBean() throws Exception {
        Greeter greeter = lookup("JBossGreeter");
        assertEquals("Hello Ann", greeter.greet("Ann"));
        // Same contract as the EJB 2 proxies: the declared exception arrives unchanged and null
        // ends in ModuleException.
        assertEquals("no name", assertThrows(GreetingException.class, () -> greeter.greet("")).getMessage());
        assertThrows(ModuleException.class, () -> greeter.greet(null));
    }

    @Test
    public void jboss7ProxyLooksUpAgainAfterAFailedLookup() throws Exception {
        // Built directly, not from a configuration, so only this instance meets the failed lookup.
        Greeter greeter = (Greeter) JBoss7SynchronousProxy.newInstance(Greeter.class);
        ((ModuleLifecycle) greeter).initialize("<SynchronousProxyConfiguration><host>127.0.0.1</host><appName>remote</appName>"
                + "<moduleName>late</moduleName><distinctName></distinctName><beanName>GreeterBean</beanName></SynchronousProxyConfiguration>");
        // greet does not declare NamingException, so the failed lookup arrives wrapped in
        // UndeclaredThrowableException with the NameNotFoundException as cause.
        UndeclaredThrowableException e = assertThrows(UndeclaredThrowableException.class, () -> greeter.greet("Ann"));
        assertTrue(e.getCause() instanceof NameNotFoundException);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // now the server deploys remote/late/GreeterBean
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {loader.getResource("remote/late/")}, loader));
        try {
            assertEquals("Hello Ann", greeter.greet("Ann"));
        } finally {
            // Restored so other tests keep the original loader.
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @Test
    public void mbeanOperations() throws Exception {
        String[] twoStrings = {String.class.getName(), String.class.getName()};
        // Each proxy paired with the Jndi Name its settings should show; for JBoss 7 the name is
        // app/module/distinct/bean!interface, and the empty distinct name leaves the double slash.
        for (String[] proxy : new String[][] {{"SyncGreeter", "Jndi Name: GreeterHome"},
                {"JBossGreeter", "Jndi Name: remote/tests//GreeterBean!" + Greeter.class.getName()}}) {
            ObjectName name = new ObjectName("remote:name=" + proxy[0]);
            String settings = (String) PLATFORM.invoke(name, "showProxySettings", null, null);
            assertTrue(settings, settings.contains(proxy[1]));
            PLATFORM.invoke(name, "turnLoggingOn", null, null);
            // (?s) lets .* run over the line breaks after the flag, and " +" allows padding before
            // true.
            assertTrue(((String) PLATFORM.invoke(name, "describeLoggingOnStatus", null, null)).matches("Logging flag on: +true(?s).*"));
            assertEquals("Hello Bo", PLATFORM.invoke(name, "invokeProxyMethod", new Object[] {"greet", "Bo"}, twoStrings));
            PLATFORM.invoke(name, "turnLoggingOff", null, null);
            // turnLoggingOff and the LoggingOn attribute share one flag, so the attribute reads
            // false afterwards.
            assertEquals(Boolean.FALSE, PLATFORM.getAttribute(name, "LoggingOn"));
        }
    }

    @Test(timeout = 20000)
    public void httpSerializerProxyCallsThroughTheServlet() throws Exception {
        Server server = new Server();
        // With no port set the connector binds a free one, read back through getLocalPort once
        // started.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(HttpProxyServlet.class, "/proxy");
        server.setHandler(context);
        server.start();
        int downPort;
        // Binding and closing at once yields a loopback port with no listener, used for
        // DownGreeter.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            downPort = closed.getLocalPort();
        }
        try {
            ModuleLoaderService service = ModuleLoaderService.getInstance();
            // Loaded without initializing, so the UP and DOWN placeholders in each proxy's
            // configurationUrl can be replaced with the live and closed ports first.
            ModuleConfigurations configurations = service.loadModuleConfigurations(null, "remote/http.xml", null);
            for (Object entry : configurations.getModuleConfigurationOrProxyConfigurationOrCacheConfiguration()) {
                if (entry instanceof ProxyConfiguration) {
                    ProxyConfiguration proxy = (ProxyConfiguration) entry;
                    proxy.setConfigurationUrl(proxy.getConfigurationUrl().replace("UP", "" + connector.getLocalPort())
                            .replace("DOWN", "" + downPort));
                }
            }
            // Initializes from the edited object rather than from a file.
            service.initialize(null, configurations, null);

            Greeter greeter = lookup("HttpGreeter");
            assertEquals("Hello Ann", greeter.greet("Ann"));
            assertEquals("no name", assertThrows(GreetingException.class, () -> greeter.greet("")).getMessage());
            // a body that is no call is refused before it is read
            HTTPCommunicator communicator = new HTTPCommunicator();
            communicator.setUrl(new URL("http://127.0.0.1:" + connector.getLocalPort() + "/proxy"));
            // The Date is sent as if it were a call; the servlet answers with the
            // InvalidClassException itself serialized, which the client decodes with no class
            // restriction.
            Object reply = Base64Utils.convertBase64ToObject(communicator.sendMessage(Base64Utils.convertObjectToBase64(new Date())));
            assertTrue(String.valueOf(reply), reply instanceof InvalidClassException);

            // retryCount 2 and retryDelay 100: three attempts, each followed by the delay
            long start = System.currentTimeMillis();
            // DownGreeter points at the closed port, so each attempt fails to connect and the
            // proxy gives up with HttpConnectionException.
            assertThrows(HttpConnectionException.class, () -> lookup("DownGreeter").greet("Ann"));
            assertTrue(System.currentTimeMillis() - start >= 300);
        } finally {
            // Stopped even when an assertion fails, so the server's port and threads are freed for
            // later tests.
            server.stop();
        }
    }
}
