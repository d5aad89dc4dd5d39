package com.telriren.framework.moduleservice;

import com.telriren.framework.module.configuration.ConfigurationLoader;
import com.telriren.framework.moduleservice.bind.BindCallbackFactory;
import com.telriren.framework.moduleservice.impl.configuration.generated.ModuleConfigurations;
import com.telriren.framework.util.jaxb.JAXBHelper;
import com.telriren.framework.util.streams.InputStreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The service-oriented implementation of the ModuleLoader.  This class
 * provides public access to load LifeCycle objects from the given configuration
 * file.  Once initialized, the ModuleLoaders will be bound dependent on the
 * BindCallback set while initializing.
 * <p/>
 * <ul>
 * <li>ModuleLifecycle beans will be bound JNDI</li>
 * <li>ModuleLifecycle beans may have an optional JMX attribute</li>
 * <li>MBeans must be optionally bound to the local MBeanServer</li>
 * <p/>
 * </ul>
 * The ModluleLoader service is a singleton, and consequently may not have
 * multiple BindCallbacks chained.
 *
 */
public class ModuleLoaderService {
    private static final Log _log = LogFactory.getLog(ModuleLoaderService.class);

    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final ModuleLoaderService _instance = new ModuleLoaderService();
    /**
     * Holds every ModuleLoader created by initialize, newest first, and shutdown walks it in that
     * order.
     */
    private ArrayList _moduleLoaders = new ArrayList();
    /**
     * The URL and host are kept from the most recent initialize call so loadResourceFromURL can
     * reuse them.
     */
    private String _configurationURL;
    private String _hostOverride;
    /**
     * Replaced on every initialize call, so bindJmxForObject always uses the callback from the
     * latest call.
     */
    private BindCallback _bindCallback;
    private SchemaFactory _schemaFactory =
            SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

    private ModuleLoaderService() {
        // singleton
    }

    public static final ModuleLoaderService getInstance() {
        return _instance;
    }


    /**
     * Initializes the ModuleLoaderService using the given filename.
     *
     * @param configurationFilename The XML filename of the Module configuration to load
     */
    public void initialize(String configurationFilename) {
        initialize(null, configurationFilename);
    }

    /**
     * Initializes the ModuleLoaderService based on URL and model filename.
     *
     * @param configurationURL      The URL to load the module configuration from (if remote, null
     *                              if local)
     * @param configurationFilename The model that should be deployed with this Service instance
     */
    public void initialize(String configurationURL, String configurationFilename) {
        initialize(configurationURL, configurationFilename, null);
    }

    /**
     * Initializes the ModuleLoaderService based on URL and model filename, and overrides the host name.
     *
     * @param configurationURL      The URL to load the module configuration from (if remote, null
     *                              if local)
     * @param configurationFilename The model that should be deployed with this Service instance
     * @param hostOverride          Overrides the host name when looking for the model filename
     */
    public void initialize(String configurationURL, String configurationFilename, String hostOverride) {
        if (_log.isDebugEnabled())
            _log.debug("url=" + configurationURL + ", file=" + configurationFilename + ", host=" + hostOverride);
        ModuleConfigurations moduleConfigurations =
                loadModuleConfigurations(configurationURL, configurationFilename, hostOverride);
        initialize(configurationURL, moduleConfigurations, hostOverride);
    }

    /**
     * Initializes the ModuleLoaderService based on URL and an already loaded configuration, and overrides the host name.
     *
     * @param configurationURL        The URL to load the module configuration from (if remote, null
     *                                if local)
     * @param moduleConfigurations    The ModuleConfigurations object
     * @param hostOverride            Overrides the host name when looking for the model filename
     */
    public void initialize(String configurationURL, ModuleConfigurations moduleConfigurations, String hostOverride) {
        // Every call overwrites the stored URL and host. It also pushes them into the static
        // ConfigurationLoader and InputStreamLocator settings before any module is bound, so
        // resources read during binding and initialization use this call's values.
        _configurationURL = configurationURL;
        _hostOverride = hostOverride;
        ConfigurationLoader.setConfigurationURL(configurationURL);
        ConfigurationLoader.setHostOverride(hostOverride);
        InputStreamLocator.setConfigurationURL(configurationURL);
        InputStreamLocator.setHostOverride(hostOverride);

        // This must run before the loader is bound, because the callback it configures carries the
        // namespace the modules are bound under.
        _bindCallback = prepareForInitialize(moduleConfigurations);

        ModuleLoader moduleLoader = new ModuleLoader();
        // The loader is added before bind and initialize run, so a loader whose initialization
        // fails is still unbound by shutdown.
        _moduleLoaders.add(0, moduleLoader);
        moduleLoader.setBindCallback(_bindCallback);
        moduleLoader.bind(moduleConfigurations.getModuleConfigurationOrProxyConfigurationOrCacheConfiguration());

        try {
            // Only ModuleConfigurationException is wrapped here; other runtime failures from
            // initialize pass through unchanged.
            moduleLoader.initialize();
        } catch (ModuleConfigurationException mce) {
            _log.error(mce.getMessage(), mce);
            throw new RuntimeException("Module Configuration failed", mce);
        }
    }

    public String getConfigurationURL() {
        return _configurationURL;
    }


    /**
     * Looks for JNDI namespace parameters in the given ModuleConfigurations and sets them into
     * the BindCallback / ModuleLookupService instances.
     *
     * @param moduleConfigurations The ModuleConfigurations to preprare for
     */
    private BindCallback prepareForInitialize(ModuleConfigurations moduleConfigurations) {
        // Each of the four settings follows one rule. A value present in the configuration is
        // written to both the shared ModuleLookupService and the new callback. When it is absent,
        // the callback takes the lookup service's current value, which may have come from an
        // earlier initialize call. Empty strings count as absent.
        BindCallback bindCallback;
        if ((moduleConfigurations.getJNDIModuleLoader() != null) &&
                (moduleConfigurations.getJNDIModuleLoader().length() > 0)) {
            // The lookup service is updated before the factory call, so both agree on the loader
            // type.
            ModuleLookupService.getInstance().setJNDIModuleLoaderType(moduleConfigurations.getJNDIModuleLoader());
            bindCallback = BindCallbackFactory.getBindCallback(moduleConfigurations.getJNDIModuleLoader());
        } else {
            bindCallback = BindCallbackFactory.getBindCallback(ModuleLookupService.getInstance().getJNDIModuleLoaderType());
        }
        if ((moduleConfigurations.getJNDINamespacePrefix() != null) &&
                (moduleConfigurations.getJNDINamespacePrefix().length() > 0)) {
            ModuleLookupService.getInstance().setJNDINamespacePrefix(moduleConfigurations.getJNDINamespacePrefix());
            bindCallback.setJNDINamespacePrefix(moduleConfigurations.getJNDINamespacePrefix());
        } else {
            bindCallback.setJNDINamespacePrefix(ModuleLookupService.getInstance().getJNDINamespacePrefix());
        }

        // This setting is a Boolean, so only null means absent. An explicit false is still
        // applied.
        if (moduleConfigurations.isUseJNDINamespacePrefix() != null) {
            ModuleLookupService.getInstance().setJNDINamespacePrefixInUse(moduleConfigurations.isUseJNDINamespacePrefix());
            bindCallback.setJNDINamespacePrefixInUse(moduleConfigurations.isUseJNDINamespacePrefix());
        } else {
            bindCallback.setJNDINamespacePrefixInUse(ModuleLookupService.getInstance().isJNDINamespacePrefixInUse());
        }
        if ((moduleConfigurations.getJNDINamespace() != null) &&
                (moduleConfigurations.getJNDINamespace().length() > 0)) {
            ModuleLookupService.getInstance().setJNDINamespace(moduleConfigurations.getJNDINamespace());
            bindCallback.setJNDINamespace(moduleConfigurations.getJNDINamespace());
        } else {
            bindCallback.setJNDINamespace(ModuleLookupService.getInstance().getJNDINamespace());
        }
        return bindCallback;
    }


    /**
     * Shuts down the ModuleLoaderService, unbinding all of the modules.
     */
    public void shutdown() {
        // Unbinds the newest loader first. The list is not cleared, so loaders stay recorded after
        // shutdown.
        Iterator i = _moduleLoaders.iterator();
        while (i.hasNext()) {
            ((ModuleLoader) i.next()).unbind();
        }
    }

    /**
     * Uses the configuration filename / URL to load the module configurations.
     *
     * @param configurationURL      The URL to load from (http:// syntax)
     * @param configurationFile     The filename to load module configuration from
     * @param hostOverride          Alternative host name when looking at URL or file
     * @return                      The fully unmarshalled ModuleConfigurations object
     */
    public ModuleConfigurations loadModuleConfigurations(String configurationURL, String configurationFile,
                                                         String hostOverride) {
        // The classpath copy wins. The configuration URL is consulted only when the file is not
        // found there.
        InputStream configStream =
                getClass().getClassLoader().getResourceAsStream(configurationFile);
        if (configStream == null) {
            _log.warn("Cannot find " + configurationFile + " on classpath, checking for config server");
            // With no URL there is no remote attempt, and the null check below throws.
            if (configurationURL != null)
                configStream = loadFromURL(configurationURL, configurationFile, hostOverride);
        }
        if (configStream == null)
            throw new RuntimeException("Unable to load ModuleConfigurations resource, " +
                    "configuration url --> " + configurationURL + ", configuration file --> " +
                    configurationFile);

        try {
            JAXBContext jc =
                    JAXBContext.newInstance(ModuleConfigurations.class.getPackage().getName());
            Unmarshaller u = jc.createUnmarshaller();

            JAXBHelper.setupSchemaValidation(jc, u);
            // parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // Reading through the stream reader rather than the raw InputStream is what makes the
            // two factory properties above take effect.
            ModuleConfigurations moduleConfigurations =
                    (ModuleConfigurations) u.unmarshal(xif.createXMLStreamReader(configStream));

            // A null result is turned into a failure, so callers never receive null.
            if (moduleConfigurations == null)
                throw new RuntimeException("Unable to load ModuleConfigurations from " +
                        configurationURL);
            return moduleConfigurations;
        } catch (JAXBException jaxbe) {
            _log.error("JAXB failed to load module configurations", jaxbe);
            throw new RuntimeException("JAXB failed to load module configurations", jaxbe);
        } catch (XMLStreamException xse) {
            _log.error("JAXB failed to load module configurations", xse);
            throw new RuntimeException("JAXB failed to load module configurations", xse);
        } finally {
            try {
                configStream.close();
            } catch (IOException e) {
                // the configurations are read already
            }
        }
    }

    /**
     * Loads a resource (module config, schema) from the currently configured configuration URL asking
     * for the given resource file (named relative to the configuration URL endpoint).  This call
     * is useful when the configuration URL has a parameterized host in the URL (i.e. <code>host=</code>).
     *
     * @param resourceName          The name of the resource (schema, etc.) to load
     * @return                      The resource as an InputStream
     */
    public InputStream loadResourceFromURL(String resourceName) {
        // Uses the URL and host saved by the most recent initialize call.
        return loadFromURL(_configurationURL, resourceName, _hostOverride);
    }

    /**
     * Loads a configuration file from the given URL.  This method will attempt to append the given file
     * name to the URL stream (see the loadResourceFromURL() method).
     *
     * @param configurationURL      The configuration URL to load from
     * @param configurationFile     The configuration filename to load
     * @param hostOverride          Alternative host name when looking at URL or file
     * @return                      The configuration filename as an InputStream
     */
    private InputStream loadFromURL(String configurationURL, String configurationFile, String hostOverride) {
        // Example: base "cfgbase", file "modules.xml" and host "h1" give
        // "cfgbase/modules.xml?host=h1". A null or empty host adds no query.
        String urlString = configurationURL + "/" + configurationFile;
        if ((hostOverride != null) && (hostOverride.length() > 0))
            urlString += "?host=" + hostOverride;
        // Failures are thrown unchecked rather than returned as null, so the caller's null check
        // only covers the case of no URL.
        try {
            URL url = new URL(urlString);
            return url.openStream();
        } catch (MalformedURLException e) {
            _log.error("Bad module configuration URL: " + urlString, e);
            throw new RuntimeException("Bad module configuration URL: " + urlString, e);
        } catch (IOException e) {
            _log.error("Unable to open module configurations from " + urlString, e);
            throw new RuntimeException("Unable to open module configurations from " + urlString, e);
        }
    }

    /**
     * Uses the private holding BindCallback to bind JMX to a particular object.  Use this method
     * to bind any JMX objects in the ModuleConfigurations file that require binding but are not
     * managed by the LifeCycle framework.  Bindings using this method will not
     * be able to be unbound by the ModuleLoaderService, and the ModuleLoaderService will not be able
     * to start or stop them.
     * <p>
     * @param jmxName           The JMX name for the binding
     * @param object            The object to bind to JMX
     * @param interfaceClass    The management interface the MBeanServer should use
     * @throws ModuleConfigurationException Thrown if there is a problem binding in the underlying JMX bean
     */
    public void bindJmxForObject(String jmxName, Serializable object, Class interfaceClass)
            throws ModuleConfigurationException {
        // This needs an earlier initialize call, since that is where the bind callback is set. A
        // name that already contains the namespace, with slashes turned to dots, is used as is;
        // otherwise it is qualified. Example: namespace "app/mods" and name "svc" give "app.mods:
        // name=svc".
        if (!jmxName.contains(_bindCallback.getJNDINamespace().replace('/', '.')))
            jmxName = _bindCallback.getJNDINamespace().replace('/', '.') + ": name=" + jmxName;
        _bindCallback.bindJMXForObject(jmxName, object, interfaceClass);
    }
}
