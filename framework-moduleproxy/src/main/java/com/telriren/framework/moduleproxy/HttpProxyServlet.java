/*
 * Receives Base64-encoded SerializableMethodCall objects posted over HTTP, finds the named module
 * by its JNDI name, calls the requested interface method on it by reflection, and writes back the
 * Base64-encoded return value or the exception thrown. Module instances and their interface
 * methods are cached in two maps that all request threads share. buildCachedMethods fills the
 * method map when a module is first looked up, and doPost fills it again when a call comes through
 * an interface not yet indexed.
 */
package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.util.Base64Utils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpProxyServlet extends HttpServlet {

    private static Log _log = LogFactory.getLog(HttpProxyServlet.class);

    // The classes of what HttpSerializerProxy sends: the call, its names, and its arguments, which
    // the module interfaces take as strings and primitives (boxed).
    private static final Set ALLOWED_CLASSES = new HashSet(Arrays.asList(new String[] {
            SerializableMethodCall.class.getName(), Object.class.getName(), String.class.getName(),
            Number.class.getName(), Integer.class.getName(), Long.class.getName(), Short.class.getName(),
            Byte.class.getName(), Double.class.getName(), Float.class.getName(), Boolean.class.getName(),
            Character.class.getName()}));

    /**
     * Module objects keyed by the JNDI name they were looked up under; entries are only ever
     * added, so each name goes through JNDI once.
     */
    private Map _knownModules;
    /**
     * Interface methods keyed as interface:method:paramType:...: with a trailing colon; a
     * no-argument method bar on com.x.Foo is stored as "com.x.Foo:bar:".
     */
    private Map _moduleMethods;

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        // Synchronized wrappers are used because one servlet instance serves concurrent requests
        // that read and fill both maps.
        _knownModules = Collections.synchronizedMap(new HashMap());
        _moduleMethods = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Registers every public method of the interface named by the call, including those getMethods
     * reports from super-interfaces, under the same key format that lookupMethod rebuilds; nothing
     * is stored when the module's class doesn't directly implement that interface.
     */
    private void buildCachedMethods(Object module, SerializableMethodCall smc) {
        Class interfaceClass = findImplementingClass(module, smc.getModuleInterfaceName());
        if (interfaceClass != null) {
            Method[] methods = interfaceClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                StringBuffer key = new StringBuffer(interfaceClass.getName());
                key.append(':');
                key.append(methods[i].getName());
                key.append(':');
                // Parameter types use Class.getName, so bar(String, int) yields
                // "com.x.Foo:bar:java.lang.String:int:".
                for (int j = 0; j < method.getParameterTypes().length; j++) {
                    key.append(method.getParameterTypes()[j].getName());
                    key.append(':');
                }
                String keyString = key.toString();
                System.out.println("Storing method:- " + keyString);
                _moduleMethods.put(keyString, method);
            }
        }
    }

    private Object lookupModule(SerializableMethodCall smc) {
        String jndiName = smc.getRemoteJNDIName();
        Object module = _knownModules.get(jndiName);
        // Only names of this server's own naming are looked up; a URL name (ldap:, rmi:, ...)
        // would send the lookup to another server.
        if (module == null && jndiName.matches("[^/]+:.*") && !jndiName.startsWith("java:")) {
            return null;
        }
        // A failed lookup is logged and leaves module null, which doPost answers with a not-found
        // ModuleException; nothing is cached, so the next request tries JNDI again.
        if (module == null) {
            try {
                InitialContext ctx = new InitialContext();
                module = ctx.lookup(jndiName);

                if (module != null) {
                    _knownModules.put(jndiName, module);
                    // Only the interface named by this first call is indexed here; other
                    // interfaces of the same module are indexed later from doPost.
                    buildCachedMethods(module, smc);
                }
            } catch (NamingException ne) {
                _log.error("Looking up module " + jndiName + " failed", ne);
            }
        }
        return module;
    }

    private Method lookupMethod(SerializableMethodCall smc) {

        // Builds the key from the call's own names; it matches a stored entry only when each
        // parameter class name equals what Class.getName gave for the stored method.
        StringBuffer sb = new StringBuffer(smc.getModuleInterfaceName());
        sb.append(':').append(smc.getMethodName()).append(':');
        // Null parameter classes give the same key as a no-argument method.
        if (smc.getParameterClasses() != null) {
        	for (int i = 0; i < smc.getParameterClasses().length; i++) {
                sb.append(smc.getParameterClasses()[i]).append(':');
            }
        }

        String key = sb.toString();
        System.out.println("trying to find method: " + key);


        return (Method) _moduleMethods.get(key);

    }

    /**
     * Only interfaces declared directly by the module's own class are checked, because
     * getInterfaces leaves out those of superclasses and super-interfaces.
     */
    private Class findImplementingClass(Object module, String interfaceName) {
        Class[] interfaces = module.getClass().getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i].getName().equals(interfaceName)) {
                return interfaces[i];
            }
        }
        return null;

    }

    private boolean isImplementingClass(Object module, String interfaceName) {
        return findImplementingClass(module, interfaceName) != null;
    }

    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {


        // The whole body is buffered first because the Base64 text must be complete before the
        // object can be rebuilt.
        CharArrayWriter cWriter = new CharArrayWriter();
        char[] buffer = new char[8 * 1024];
        int nbytes;
        while ((nbytes = httpServletRequest.getReader().read(buffer)) > 0) {
            cWriter.write(buffer, 0, nbytes);
        }

		Object returnValue = null;
		try {
			// The allowed class set is handed to the decoder, and any exception the decoding
			// throws is caught below and sent back as the response.
			SerializableMethodCall smc = (SerializableMethodCall) Base64Utils
					.convertBase64ToObject(cWriter.toCharArray(), ALLOWED_CLASSES);

			Object moduleInstance = lookupModule(smc);

			if (moduleInstance != null) {

				if (isImplementingClass(moduleInstance, smc
						.getModuleInterfaceName())) {

					Method method = lookupMethod(smc);
					if (method == null) {
						// the module was looked up through another of its interfaces
						buildCachedMethods(moduleInstance, smc);
						method = lookupMethod(smc);
					}
					// Arguments are passed as decoded; a count or type mismatch makes invoke throw
					// IllegalArgumentException, which is returned like any other exception.
					returnValue = method
							.invoke(moduleInstance, smc.getArgs());

				}
				else {
					returnValue = new ModuleException("Module " + smc.getRemoteJNDIName()
							+ " doesnt implement "
							+ smc.getModuleInterfaceName());
				}
			}
			else {
				returnValue = new ModuleException("Module " + smc.getRemoteJNDIName()
						+ " was not found.");

			}
		} catch (InvocationTargetException e) {
			// The module's own exception is unwrapped so the client sees what the module threw
			// rather than the reflection wrapper.
			returnValue = e.getCause();
		} catch (Exception e) {
			// Any other failure, decoding errors included, becomes the returned object instead of
			// failing the HTTP request.
			returnValue = e;
		}

        // Every outcome, whether a value, null or an exception, is written as one Base64-encoded
        // object.
        httpServletResponse.setContentType("text/plain");
		httpServletResponse.getWriter().print(
				Base64Utils.convertObjectToBase64(returnValue));

    }


    private Class[] convertParameterTypes(String[] parameterClasses) {

        if (parameterClasses == null || parameterClasses.length == 0)
            return null;

        Class[] types = new Class[parameterClasses.length];

        for (int i = 0; i < parameterClasses.length; i++) {
            try {
                types[i] = Class.forName(parameterClasses[i]);
            }
            catch (ClassNotFoundException cnfe) {

            }
        }
        return types;
    }
}
