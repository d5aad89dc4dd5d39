/*
 * Holds one bound module's references: the module, its JNDI and JMX names and its configuration
 * URL, as public mutable fields. The bind callbacks create one per binding, and unbind later reads
 * its names back to undo it.
 */
package com.telriren.framework.moduleservice;

import com.telriren.framework.module.ModuleLifecycle;

/**
 * A simple record structure to hold references within the ModuleLoader to
 * a given module and its bindings.
 *
 */
public class ModuleServiceRecord {
    public ModuleLifecycle module;
    public String jndiName;
    /**
     * May be null, as for caches; unbind unregisters JMX only when this is non-null and non-empty.
     */
    public String jmxName;
    public String configurationURL;

    public ModuleServiceRecord(ModuleLifecycle module, String jndiName, String jmxName, String configurationURL) {
        this.module = module;
        this.jndiName = jndiName;
        this.jmxName = jmxName;
        this.configurationURL = configurationURL;
    }

    @Override
    public String toString() {
        StringBuffer buffy = new StringBuffer(getClass().getName());
        buffy.append(" {");

        // Null fields print unquoted, so a missing value stays distinct from the text "null"
        // (printed as 'null').
        if (configurationURL == null) {
            buffy.append("configurationURL=null");
        } else {
            buffy.append("configurationURL='");
            buffy.append(configurationURL);
            buffy.append('\'');
        }
        buffy.append(", ");

        buffy.append("module=");
        // Only the module's class is printed, never the module's own toString.
        buffy.append(module != null ? module.getClass() : null);
        buffy.append(", ");

        if (jndiName == null) {
            buffy.append("jndiName=null");
        } else {
            buffy.append("jndiName='");
            buffy.append(jndiName);
            buffy.append('\'');
        }
        buffy.append(", ");

        if (jmxName == null) {
            buffy.append("jmxName=null");
        } else {
            buffy.append("jmxName='");
            buffy.append(jmxName);
            buffy.append('\'');
        }
        buffy.append("}");

        return buffy.toString();
    }
}
