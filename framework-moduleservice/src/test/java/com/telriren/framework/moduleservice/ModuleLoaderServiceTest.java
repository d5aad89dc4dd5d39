/*
 * Loads ModuleConfigurations files through the shared ModuleLoaderService and ModuleLookupService
 * singletons, then checks bindings, lookups, MBean registration, proxy behaviour and shutdown.
 * Every test starts with initialize and ends with shutdown, since the singletons keep their state
 * between tests. Configurations are read from the classpath, from a local HTTP server and through
 * the tyrex, jboss and native naming environments.
 */
package com.telriren.framework.moduleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telriren.framework.cachemodule.impl.CacheModule;
import com.telriren.framework.moduleservice.Greeters.Greeter;
import com.telriren.framework.moduleservice.Greeters.GreeterModule;
import com.telriren.framework.moduleservice.Greeters.GreeterModuleMBean;
import com.telriren.framework.moduleservice.util.JNDIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Test;

/**
 * ModuleConfigurations files from src/test/resources, bound through ModuleLoaderService. The
 * "jboss" and "native" environments use the JNDI of jetty-jndi, "tyrex" its memory context.
 */
public class ModuleLoaderServiceTest {

    private static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();
    /**
     * JMX signature for operations taking a method name and one String argument, as
     * invokeProxyMethod and invokeMethod are called here.
     */
    private static final String[] TWO_STRINGS = {String.class.getName(), String.class.getName()};

    private final ModuleLoaderService _service = ModuleLoaderService.getInstance();
    private final ModuleLookupService _lookup = ModuleLookupService.getInstance();

    /**
     * Runs after every test, including one that already shut down, so a second shutdown in a row
     * must pass without error.
     */
    @After
    public void shutdown() {
        _service.shutdown();
    }

    @Test
    public void modulesAreBoundRegisteredInitializedFoundAndShutDown() throws Exception {
        // a JBoss server has the prefix context already
        JNDIUtils.createModuleContext(new InitialContext(), "pfx");
        _service.initialize("jboss-modules.xml");

        // With loader type jboss and the prefix in use, the lookup name is prefix, namespace and
        // name joined by slashes, which the next check confirms as pfx/tests/jboss/Greeter.
        GreeterModule module = (GreeterModule) _lookup.lookupModule("Greeter");
        assertSame(module, new InitialContext().lookup("pfx/tests/jboss/Greeter"));
        assertEquals("greeter.xml", module.configurationUrl);
        // The attribute comes from getConfigurationUrl, so it shows both that the module was
        // registered and that initialize had already run.
        assertEquals("greeter.xml", PLATFORM.getAttribute(new ObjectName("tests.jboss:name=Greeter"), "ConfigurationUrl"));
        // the entry whose class is missing is skipped, so is a localjndi proxy in front of it,
        // and the entries around them still bind
        assertNotBound("Missing");
        assertNotBound("MissingProxy");
        // The assertSame shows the object bound as Caches is the instance CacheModule reports as
        // running.
        Object caches = _lookup.lookupModule("Caches");
        assertTrue(caches instanceof CacheModule);
        assertSame(caches, CacheModule.getRunningModule());

        // Registers an object that no configuration names; the test unregisters it itself before
        // shutdown.
        _service.bindJmxForObject("Extra", new GreeterModule(), GreeterModuleMBean.class);
        assertTrue(PLATFORM.isRegistered(new ObjectName("tests.jboss: name=Extra")));
        PLATFORM.unregisterMBean(new ObjectName("tests.jboss: name=Extra"));

        // Shutdown is checked below to call each module's shutdown, unbind it, unregister its
        // MBean and clear CacheModule's running instance.
        _service.shutdown();
        assertTrue(module.shutdown);
        assertNotBound("Greeter");
        assertFalse(PLATFORM.isRegistered(new ObjectName("tests.jboss:name=Greeter")));
        assertNull(CacheModule.getRunningModule());
    }

    @Test
    public void proxiesCallTheirTargets() throws Exception {
        _service.initialize("proxies.xml");
        GreeterModule module = (GreeterModule) _lookup.lookupModule("Greeter");

        // localjndi: calls reach the module, timings accumulate, and JMX can call a method
        Greeter local = (Greeter) _lookup.lookupModule("LocalGreeter");
        assertEquals("Hello Ann", local.greet("Ann"));
        ObjectName localName = new ObjectName("tests.proxies:name=LocalGreeter");
        String timings = (String) PLATFORM.invoke(localName, "showAccumulatedLogging", null, null);
        Matcher seconds = Pattern.compile("Greeter::greet: ([0-9.]+)s").matcher(timings);
        // At least 0.005 s because GreeterModule.greet sleeps 5 ms before answering.
        assertTrue(timings, seconds.find() && Double.parseDouble(seconds.group(1)) >= 0.005);
        // The operation takes the method name and then the argument, so this calls greet("Bob")
        // through the proxy.
        assertEquals("Hello Bob", PLATFORM.invoke(localName, "invokeProxyMethod", new Object[] {"greet", "Bob"}, TWO_STRINGS));

        // mock: a default value without a delegate, the delegate's answer with one
        assertEquals("", ((Greeter) _lookup.lookupModule("MockGreeter")).greet("Ann"));
        assertEquals("delegate.xml greet Ann", ((Greeter) _lookup.lookupModule("DelegateGreeter")).greet("Ann"));
        assertEquals("delegate.xml greet Cy", PLATFORM.invoke(new ObjectName("tests.proxies:name=DelegateGreeter"),
                "invokeMethod", new Object[] {"greet", "Cy"}, TWO_STRINGS));

        // publish: delivered to the module under jmsPublishJndiName, the queued one after the call returns
        ((Greeter) _lookup.lookupModule("PublishGreeter")).record("published");
        // The plain publish proxy delivers before record returns, so the note is already there.
        assertTrue(module.notes.contains("published"));
        // Holding LOCK blocks GreeterModule.record on any other thread; as synchronized is
        // reentrant, the note stays absent only if the queued proxy delivers on another thread.
        synchronized (Greeters.LOCK) {
            ((Greeter) _lookup.lookupModule("QueuedGreeter")).record("queued");
            assertFalse(module.notes.contains("queued"));
        }
        assertTrue(PLATFORM.isRegistered(new ObjectName("tests.proxies:name=QueuedGreeter")));
        // The note must be present after shutdown, so a delivery still pending when the lock is
        // released is not dropped.
        _service.shutdown();
        assertTrue(module.notes.contains("queued"));
        assertFalse(PLATFORM.isRegistered(localName));
    }

    @Test
    public void unknownProxyTypeIsRefused() {
        try {
            // The configuration names proxy type carrierpigeon, and initialize must refuse it with
            // an IllegalArgumentException naming that type.
            _service.initialize("bad-proxy.xml");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("carrierpigeon"));
        }
    }

    @Test(timeout = 20000)
    public void configurationIsReadFromUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Only a request with query host=web1 gets a file: /cfg/x.xml is served from
                // resource /served/x.xml, as substring(4) drops /cfg; any other request gets 404.
                InputStream file = "host=web1".equals(exchange.getRequestURI().getQuery()) ?
                        getClass().getResourceAsStream("/served" + path.substring(4)) : null;
                byte[] body = file == null ? new byte[0] : readAll(file);
                // For HttpServer a length of -1 means no body, as sent with the 404.
                exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Base URL, file name and host; since other queries get 404, the service must append
            // host=web1 when fetching, and the module's configurationUrl must come from the served
            // file.
            _service.initialize("http://127.0.0.1:" + server.getAddress().getPort() + "/cfg", "http-modules.xml", "web1");
            assertEquals("http.xml", ((GreeterModule) _lookup.lookupModule("Greeter")).configurationUrl);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tyrexAndNativeEnvironments() throws Exception {
        _service.initialize("tyrex-modules.xml");
        Properties tyrex = new Properties();
        tyrex.setProperty(Context.INITIAL_CONTEXT_FACTORY, "tyrex.naming.MemoryContextFactory");
        tyrex.setProperty(Context.PROVIDER_URL, "/");
        // Provider URL / reaches the same tyrex memory tree the loader bound into.
        Object module = new InitialContext(tyrex).lookup("tests/tyrex/Greeter");
        assertSame(module, _lookup.lookupModule("Greeter"));
        assertTrue(PLATFORM.isRegistered(new ObjectName("tests.tyrex:name=Greeter")));
        _service.shutdown();
        assertNotBound("Greeter");

        // a container binds its MBeanServer here
        MBeanServer containerServer = MBeanServerFactory.newMBeanServer();
        JNDIUtils.createModuleContext(new InitialContext(), "java:comp/env/jmx").rebind("MBeanServer", containerServer);
        _service.initialize("native-modules.xml");
        assertSame(new InitialContext().lookup("tests/native/Greeter"), _lookup.lookupModule("Greeter"));
        assertEquals("native.xml", containerServer.getAttribute(new ObjectName("tests.native:name=Greeter"), "ConfigurationUrl"));
        _service.shutdown();
        assertFalse(containerServer.isRegistered(new ObjectName("tests.native:name=Greeter")));
    }

    /**
     * Passes only on a message ending with /name: the not-found and naming branches of
     * lookupModule end with the JNDI name, while the runtime branch ends with the loader type in
     * parentheses, so a wrong loader type fails here.
     */
    private void assertNotBound(String name) {
        try {
            _lookup.lookupModule(name);
            fail(name + " is bound");
        } catch (ModuleLookupException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("/" + name));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream and never 0 for a 4096-byte buffer, so the loop ends
        // there.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
