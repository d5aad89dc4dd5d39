package com.telriren.framework.moduleproxy;

import com.telriren.framework.module.exceptions.ModuleException;
import com.telriren.framework.moduleproxy.util.Base64Utils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpProxyServlet extends HttpServlet {

    private HashMap _knownModules;
    private HashMap _moduleMethods;

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        _knownModules = new HashMap();
        _moduleMethods = new HashMap();
    }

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
        if (module == null) {
            try {
                InitialContext ctx = new InitialContext();
                module = ctx.lookup(jndiName);

                if (module != null) {
                    _knownModules.put(jndiName, module);
                    buildCachedMethods(module, smc);
                }
            } catch (NamingException ne) {
                
            }
        }
        return module;
    }

    private Method lookupMethod(SerializableMethodCall smc) {

        StringBuffer sb = new StringBuffer(smc.getModuleInterfaceName());
        sb.append(':').append(smc.getMethodName()).append(':');
        if (smc.getParameterClasses() != null) {
        	for (int i = 0; i < smc.getParameterClasses().length; i++) {
                sb.append(smc.getParameterClasses()[i]).append(':');
            }
        }

        String key = sb.toString();
        System.out.println("trying to find method: " + key);


        return (Method) _moduleMethods.get(key);

    }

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


        CharArrayWriter cWriter = new CharArrayWriter();
        char[] buffer = new char[8 * 1024];
        int nbytes;
        while ((nbytes = httpServletRequest.getReader().read(buffer)) > 0) {
            cWriter.write(buffer, 0, nbytes);
        }

		Object returnValue = null;
		try {
			SerializableMethodCall smc = (SerializableMethodCall) Base64Utils
					.convertBase64ToObject(cWriter.toCharArray());

			Object moduleInstance = lookupModule(smc);

			if (moduleInstance != null) {

				if (isImplementingClass(moduleInstance, smc
						.getModuleInterfaceName())) {

					Method method = lookupMethod(smc);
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
			returnValue = e.getCause();
		} catch (Exception e) {
			returnValue = e;
		}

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
