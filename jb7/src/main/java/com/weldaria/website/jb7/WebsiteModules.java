package com.weldaria.website.jb7;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.module.exceptions.InvalidConfigurationException;
import com.telriren.framework.moduleservice.ModuleLookupException;
import com.telriren.framework.moduleservice.ModuleLookupService;
import com.telriren.framework.testmodule.api.TestModuleAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton holding the modules looked up at startup and the test module proxy set by
 * ModuleInitListener.
 */
public class WebsiteModules
{
    /**
     * Logger
     */
    private static final Log _log = LogFactory.getLog(WebsiteModules.class);

    // JNDI names
    public static final String TEST_MODULE_JNDI_NAME = "TestModule";

    /**
     * WebsiteModules instance
     */
    private static final WebsiteModules _instance = new WebsiteModules();
    
    /**
     * TestModule instance
     */
    private TestModuleAPI _testModule;

    /**
     * Map of cached modules
     */
    private Map<String,ModuleLifecycle> _modules;

    /**
     * Private constructor to promote singleton behavior.
     */
    private WebsiteModules()
    {
    }

    /**
     * Returns the WebsiteModules instance.
     *
     * @return instance
     */
    public static WebsiteModules instance()
    {
        return _instance;
    }

    /**
     * Initialize and cache all modules
     *
     * @throws com.telriren.framework.module.exceptions.InvalidConfigurationException
     */
    public void initialize() throws InvalidConfigurationException
    {
        // A new map is created on each call, so calling initialize again drops earlier entries and
        // repeats the lookups. Until this first runs, getModule throws NullPointerException.
        _modules = new HashMap<String, ModuleLifecycle>();

        lookup(TEST_MODULE_JNDI_NAME);
    }

    /**
     * Perform lookup on the module lookup service for the requested module and add to the internal cache
     *
     * @param name name the key for the lookup
     *
     * @throws InvalidConfigurationException if the module lookup fails
     */
    private void lookup(String name) throws InvalidConfigurationException
    {
        try
        {
            ModuleLifecycle module = ModuleLookupService.getInstance().lookupModule(name);
            
            // A name that nothing is bound under ends in ModuleLookupException, which fails
            // initialization below.
            _modules.put(name, module);
            
            if (module == null)
            {
                _log.error("Required module:" + name + " was not found in context");

            }

            if (_log.isInfoEnabled())
            {
                _log.info("Cached " + name + " (" + module + ")");
            }
        } catch (ModuleLookupException e)
        {
            String message = "Error looking up module (" + name + ")";
            // Only a lookup exception fails initialization; in ModuleInitFilter it ends as a
            // ServletException.
            throw new InvalidConfigurationException(message, e);
        }
    }

    /**
     * Returns a module from the cache.  If the module was not found, null is returned.
     *
     * @param name - JNDI name
     * @return module
     */
    public ModuleLifecycle getModule(String name)
    {
        // Get the module
        return _modules.get(name);
    }

	/**
	 * @param module the _testModule to set
	 */
	public void setTestModule(TestModuleAPI module) {
		// Independent of the module map. It stays null unless the JNDI lookup in
		// ModuleInitListener succeeds.
		_testModule = module;
	}

	/**
	 * @return the _testModule
	 */
	public TestModuleAPI getTestModule() {
		return _testModule;
	}   
}
