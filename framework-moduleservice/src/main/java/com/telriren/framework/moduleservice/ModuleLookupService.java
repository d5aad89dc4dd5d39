package com.telriren.framework.moduleservice;

import com.telriren.framework.module.ModuleLifecycle;
import com.telriren.framework.moduleservice.lookup.LookupEnvironmentFactory;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Finds the modules that the ModuleLoaderService bound, by their configured JNDI name. The
 * settings come from the latest ModuleConfigurations file that named them; the loader type picks
 * the lookup environment, as it picks the bind callback.
 */
public class ModuleLookupService {
    private static final ModuleLookupService _instance = new ModuleLookupService();

    /**
     * Used until a ModuleConfigurations file names a JNDIModuleLoader.
     */
    public static final String DEFAULT_JNDI_MODULE_LOADER_TYPE = "jboss";

    private String _jndiModuleLoaderType = DEFAULT_JNDI_MODULE_LOADER_TYPE;
    private String _jndiNamespacePrefix;
    private boolean _jndiNamespacePrefixInUse;
    private String _jndiNamespace;

    private ModuleLookupService() {
        // singleton
    }

    public static ModuleLookupService getInstance() {
        return _instance;
    }

    public String getJNDIModuleLoaderType() {
        return _jndiModuleLoaderType;
    }

    public void setJNDIModuleLoaderType(String jndiModuleLoaderType) {
        _jndiModuleLoaderType = jndiModuleLoaderType;
    }

    public String getJNDINamespacePrefix() {
        return _jndiNamespacePrefix;
    }

    public void setJNDINamespacePrefix(String jndiNamespacePrefix) {
        _jndiNamespacePrefix = jndiNamespacePrefix;
    }

    public boolean isJNDINamespacePrefixInUse() {
        return _jndiNamespacePrefixInUse;
    }

    public void setJNDINamespacePrefixInUse(boolean jndiNamespacePrefixInUse) {
        _jndiNamespacePrefixInUse = jndiNamespacePrefixInUse;
    }

    public String getJNDINamespace() {
        return _jndiNamespace;
    }

    public void setJNDINamespace(String jndiNamespace) {
        _jndiNamespace = jndiNamespace;
    }

    /**
     * Looks the module up where the bind callback of the current loader type put it: for "jboss"
     * under prefix/namespace/name when the prefix is in use, else under namespace/name.
     *
     * @param name the module's configured JNDI name
     * @return the module
     * @throws ModuleLookupException when nothing is bound under the name, the lookup fails
     *                               otherwise, or what is bound there is not a module
     */
    public ModuleLifecycle lookupModule(String name) throws ModuleLookupException {
        String jndiName = getModuleJndiName(name);
        try {
            InitialContext ctx = LookupEnvironmentFactory.getLookupEnvironment(_jndiModuleLoaderType).getInitialContext();
            return (ModuleLifecycle) ctx.lookup(jndiName);
        } catch (NameNotFoundException nnfe) {
            throw new ModuleLookupException("Nothing bound under " + jndiName, nnfe);
        } catch (NamingException ne) {
            throw new ModuleLookupException("Unable to look up module " + jndiName, ne);
        } catch (RuntimeException re) {
            // An unknown loader type or an object that is not a module
            throw new ModuleLookupException("Unable to look up module " + jndiName + " (" + _jndiModuleLoaderType + ")", re);
        }
    }

    private String getModuleJndiName(String name) {
        StringBuilder jndiName = new StringBuilder();
        if (_jndiNamespacePrefixInUse && "jboss".equals(_jndiModuleLoaderType)) {
            append(jndiName, _jndiNamespacePrefix);
        }
        append(jndiName, _jndiNamespace);
        append(jndiName, name);
        return jndiName.toString();
    }

    private static void append(StringBuilder jndiName, String part) {
        if (part != null && part.length() > 0) {
            if (jndiName.length() > 0) {
                jndiName.append('/');
            }
            jndiName.append(part);
        }
    }
}
