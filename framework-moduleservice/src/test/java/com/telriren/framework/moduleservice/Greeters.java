/*
 * Fixtures that the module service tests name in their configurations: a module that greets after
 * a short delay and records notes under a shared lock, its management interface, and a mock
 * delegate that echoes its configuration. Tests hold LOCK to stall a delivery to record, and read
 * notes, configurationUrl and shutdown directly.
 */
package com.telriren.framework.moduleservice;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleproxy.MockProxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The module, interface and mock delegate that the test configurations name.
 */
public class Greeters {

    /**
     * GreeterModule.record waits for this lock.
     */
    public static final Object LOCK = new Object();

    public interface Greeter {
        String greet(String name);

        void record(String note);
    }

    public interface GreeterModuleMBean extends Serializable {
        String getConfigurationUrl();
    }

    /**
     * Its interface is named after the class plus MBean, so JMX can register it as a standard
     * MBean whose one attribute, ConfigurationUrl, the tests read.
     */
    public static class GreeterModule implements Greeter, GreeterModuleMBean, ModuleLifecycle {
        /**
         * Copy-on-write so a test can read the list while another thread appends through record.
         */
        public final List<String> notes = new CopyOnWriteArrayList<String>();
        public String configurationUrl;
        public boolean shutdown;

        public String greet(String name) {
            try {
                // The 5 ms sleep gives timing proxies a measurable call, and the tests expect at
                // least 0.005 s.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return "Hello " + name;
        }

        public void record(String note) {
            synchronized (LOCK) {
                notes.add(note);
            }
        }

        public String getConfigurationUrl() {
            return configurationUrl;
        }

        public void initialize(String configurationUrl) {
            this.configurationUrl = configurationUrl;
        }

        public void shutdown() {
            shutdown = true;
        }
    }

    public static class GreeterDelegate implements MockProxy.MockProxyDelegate {
        private String _configurationUri;

        public void initialize(String jndiName, Class proxyInterface, String configurationUri) {
            _configurationUri = configurationUri;
        }

        public Object invoke(Method m, Object[] args) {
            // Configured with delegate.xml, greet("Ann") returns "delegate.xml greet Ann".
            return _configurationUri + " " + m.getName() + " " + args[0];
        }
    }
}
