/*
 * Converts a comma-separated string of text arguments into typed values and calls a named
 * interface method through an InvocationHandler, returning the result's toString.
 * invokeProxyMethod splits the string with makeStringsFromCSV, then looks for interface methods
 * whose name and parameter count match. It converts each token with getValue and invokes the first
 * such method whose arguments all convert. getValue handles String, primitives, wrappers and
 * DateTime directly, plus three optional types looked up by name in initializeClasses; the static
 * fields filled there are shared by every call. Failures are logged and become a null result
 * rather than a thrown exception.
 */
package com.telriren.framework.moduleproxy.util;

import com.telriren.framework.javax.cache.CacheException;
import com.telriren.framework.util.dates.DateTime;
import com.telriren.framework.util.readers.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.logging.LogFactory;

public class ProxyInvokeMethodUtil {

    /**
     * Set once initializeClasses has run, whether or not the optional classes were found, so
     * missing classes are looked up only on the first call.
     */
    private static boolean _initialized = false;
    private static Class<?> _ruleCategoriesClass;
    private static Method _ruleCategoriesSetter;
    private static Class<?> _dataAccessQueryContextClass;
    private static Class<?> _dataAccessQueryTypeClass;
    /**
     * Slot 0 sets the query type and slot 1 the sale date-time; slot 2 is the static valueOf of
     * the query type enum, used by createQueryType.
     */
    private static Method[] _dataAccessQueryContextSetters;
    private static Class<?> _securityCredentialClass;
    private static Constructor _securityCredentialConstructor;

    /**
     * Synchronized so that concurrent first callers cannot both fill the static fields; every
     * later call returns at the flag check.
     */
    private static synchronized void initializeClasses() {
        if (_initialized) return;

        try {
            //Initialize all new objects that require reflection to instantiate for use by the getValue() method
            _dataAccessQueryContextClass = Class.forName("com.telriren.framework.travel.data.airfare.AtpQueryContext");
            _dataAccessQueryContextSetters = new Method[3];
            _dataAccessQueryTypeClass = Class.forName("com.telriren.framework.travel.data.airfare.AtpQueryContext$QueryType");

            _dataAccessQueryContextSetters[0] = _dataAccessQueryContextClass.getMethod("setQueryType", new Class[]{_dataAccessQueryTypeClass});
            _dataAccessQueryContextSetters[1] = _dataAccessQueryContextClass.getMethod("setAvailableForSaleDateTime", new Class[]{DateTime.class});
            _dataAccessQueryContextSetters[2] = _dataAccessQueryTypeClass.getMethod("valueOf", new Class[]{String.class});
        } catch (ClassNotFoundException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info("Class not found:  " + e.getMessage());
            // Nulling only the context class is enough to switch off its branch in getValue, which
            // tests this field before touching the setters or the query type class.
            _dataAccessQueryContextClass = null;
        } catch (NoSuchMethodException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info(e.getMessage());
            _dataAccessQueryContextClass = null;
        }

        try {
            _securityCredentialClass = Class.forName("com.telriren.atpcore.securitymodule.api.data.SecurityCredential");
            final Class<?> securityCredentialImplClass = Class.forName("com.telriren.atpcore.securitymodule.api.data.impl.SecurityCredentialImpl");
            _securityCredentialConstructor = securityCredentialImplClass.getConstructor(new Class[]{long.class});

        } catch (ClassNotFoundException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info("Class not found:  " + e.getMessage());
            // Both fields are cleared so that the null check on the class in getValue also guards
            // the constructor.
            _securityCredentialClass = null;
            _securityCredentialConstructor = null;
        } catch (NoSuchMethodException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info(e.getMessage());
            _securityCredentialClass = null;
            _securityCredentialConstructor = null;
        }

        try {
            _ruleCategoriesClass = Class.forName("com.telriren.atpcore.records.util.RuleCategories");
            _ruleCategoriesSetter = _ruleCategoriesClass.getMethod("addCategory", new Class[]{int.class});
        } catch (ClassNotFoundException e) {
            // forName threw before the assignment, so the class field keeps its initial null and
            // the getValue branch stays off.
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info("Class not found:  " + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).info(e.getMessage());
            _ruleCategoriesClass = null;
        }
        // Set after all three lookups, including failed ones, so a lookup is never retried.
        _initialized = true;
    }

    // Invoke method using reflection
    public static String invokeProxyMethod(String proxyName, InvocationHandler proxy, Class interfaceClass, String methodName, String commaSeparatedParameters) {
        initializeClasses();
        Method[] methods = interfaceClass.getMethods();
        String[] parametersStrings = null;
        Object[] parameters;

        if (commaSeparatedParameters != null) {
            // Only the first record returned by the CSVReader is used. On a read error null comes
            // back and is treated as no arguments, so only zero-parameter methods can then match.
            parametersStrings = makeStringsFromCSV(commaSeparatedParameters);
        }

        if (parametersStrings == null) {
            parametersStrings = new String[0];
        }

        // Overloads are tried in getMethods order. The loop ends at the first method whose name
        // and count match and whose arguments all convert, whether or not the call itself
        // succeeds.
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            // Skip methods that are null or have no name
            if (method == null || method.getName() == null) {
                LogFactory.getLog(ProxyInvokeMethodUtil.class).error("Method " + i + " of " + interfaceClass.getSimpleName() + " on " + proxyName + (method == null ? " is null." : " has a null name."));
                continue;
            }

            long parameterTypesLength = (method.getParameterTypes() == null ? 0 : method.getParameterTypes().length);
            long parametersStringsLength = (parametersStrings == null ? 0 : parametersStrings.length);

            // Make sure method exists, and has same number of arguments
            if (method.getName().equals(methodName) && parameterTypesLength == parametersStringsLength) {


                parameters = makeParametersFromStrings(parametersStrings, method.getParameterTypes());
                // Null means some argument failed to convert for this method's types, for example
                // "abc" for an int, so the next same-named method with the same count is tried.
                if (parameters == null) {
                    continue;
                }

                Object result = null;
                try {
                    // The handler is called with a null proxy object and receives the interface
                    // Method together with the converted arguments.
                    result = proxy.invoke(null, method, parameters);
                } catch (Throwable e) {
                    LogFactory.getLog(ProxyInvokeMethodUtil.class).error("Exception while invoking method " + method.getName() + " on " + proxyName + "...exception:  " + e.getMessage(), e);
                }

                if (result != null) {
                    // A non-null result is turned into text with toString. A thrown exception
                    // leaves result null, which falls into the else branch.
                    return result.toString();
                } else {
                    LogFactory.getLog(ProxyInvokeMethodUtil.class).error("No value returned on invoke for " + method.getName() + " on " + proxyName + " with types: " + Arrays.toString(method.getParameterTypes()) + " with parameters: " + Arrays.toString(parameters));
                    return null;
                }
            }
        }
        // Reached when no method matched both name and count, or when every match failed
        // conversion.
        LogFactory.getLog(ProxyInvokeMethodUtil.class).error("Could not find method to invoke for " + methodName + " on " + proxyName + " with parameters: " + commaSeparatedParameters);
        return null;
    }


    private static Object[] makeParametersFromStrings(String[] parametersStrings, Class<?>[] parameterTypes) {

        // Zero strings give an empty array rather than null, so a zero-argument method can always
        // be invoked.
        if (parametersStrings == null || parametersStrings.length == 0) {
            return new Object[0];
        }

        // parameterTypes has the same length as parametersStrings, because the caller checks the
        // counts before calling.
        Object[] values = new Object[parametersStrings.length];
        for (int i = 0; i < parametersStrings.length; i++) {

            try {
                // After a failed conversion no parameters are returned, and the caller tries the
                // next method of that name.
                values[i] = getValue(parameterTypes[i], parametersStrings[i]);
            } catch (Exception e) {
                LogFactory.getLog(ProxyInvokeMethodUtil.class).error("Exception invoking on proxy: " + e.getMessage(), e);
                return null;
            }

        }

        return values;
    }

    public static Object getValue(final Class<?> valueType, String value) throws Exception {
        initializeClasses();

        // Strings are returned exactly as given, untrimmed. Every other type is trimmed first, so
        // " 42 " becomes 42 for int.
        if (valueType == String.class) {
            return value;
        } else {

            value = value.trim();

            if (valueType.isPrimitive()) {
                // An empty string gives the type's zero value (false for boolean, ' ' for char). A
                // primitive not listed gets the string itself back.
                if (valueType == int.class)
                    return (value.length() > 0 ? Integer.parseInt(value) : 0);
                else if (valueType == float.class)
                    return (value.length() > 0 ? Float.parseFloat(value) : new Float(0).floatValue());
                else if (valueType == boolean.class)
                    return (value.length() > 0 ? Boolean.parseBoolean(value) : false);
                else if (valueType == char.class)
                    return (value.length() > 0 ? value.charAt(0) : ' ');
                else if (valueType == byte.class)
                    return (value.length() > 0 ? Byte.parseByte(value) : (byte) 0);
                else if (valueType == long.class)
                    return (value.length() > 0 ? Long.parseLong(value) : 0);
                else if (valueType == short.class)
                    return (value.length() > 0 ? Short.parseShort(value) : (short) 0);
                else if (valueType == double.class)
                    return (value.length() > 0 ? Double.parseDouble(value) : new Double(0).doubleValue());
                else
                    return value;
            } else {

                // The optional classes stay null when they are not on the classpath
                if (valueType == DateTime.class) {
                    // Needs two space-separated integer tokens: "5 6" gives DateTime(5, 6) and a
                    // non-numeric token gives null. A single token throws
                    // ArrayIndexOutOfBoundsException, which makeParametersFromStrings catches.
                    return createDateTime(value.split(" "));
                } else if (_dataAccessQueryContextClass != null && (valueType == _dataAccessQueryContextClass || valueType.getName().equals(_dataAccessQueryContextClass.getName()))) {
                    // The type is matched by identity or by name, so a class of the same name
                    // loaded by another class loader also qualifies. An empty value yields a
                    // context on which no setter is called.
                    final Object queryContext = _dataAccessQueryContextClass.newInstance();
                    if (value.length() > 0) {
                        final String[] values = value.split(" ");
                        // The first token names the query type constant. With exactly three
                        // tokens, for example "X 5 6", the last two set the sale date-time to
                        // DateTime(5, 6); any other count leaves it unset.
                        _dataAccessQueryContextSetters[0].invoke(queryContext, createQueryType(values[0]));

                        if (values.length == 3) {
                            _dataAccessQueryContextSetters[1].invoke(queryContext, createDateTime(values[1], values[2]));
                        }
                    }
                    return queryContext;
                } else if (_securityCredentialClass != null && (valueType == _securityCredentialClass || valueType.getName().equals(_securityCredentialClass.getName()))) {
                    // The value is already trimmed, so blank input gives null; otherwise "123"
                    // constructs the implementation class with 123L.
                    if (value == null || value.trim().length() == 0) return null;
                    return _securityCredentialConstructor.newInstance(Long.parseLong(value.trim()));
                } else if (_ruleCategoriesClass != null && (valueType == _ruleCategoriesClass || valueType.getName().equals(_ruleCategoriesClass.getName()))) {
                    final Object ruleCategories = _ruleCategoriesClass.newInstance();
                    if (value.length() > 0) {
                        // Each token adds one category, so "3 7" calls addCategory(3) and then
                        // addCategory(7). Two spaces in a row yield an empty token, which causes a
                        // NumberFormatException.
                        final String[] values = value.split(" ");
                        Object[] category = new Object[1];
                        for (int i = 0; i < values.length; i++) {
                            category[0] = Integer.parseInt(values[i].trim());
                            _ruleCategoriesSetter.invoke(ruleCategories, category);
                        }
                    }
                    return ruleCategories;
                } else if (valueType == Integer.class)
                    return (value.length() > 0 ? new Integer(Integer.parseInt(value)) : null);
                else if (valueType == Float.class)
                    return (value.length() > 0 ? new Float(Float.parseFloat(value)) : null);
                else if (valueType == Boolean.class)
                    return (value.length() > 0 ? new Boolean(Boolean.parseBoolean(value)) : null);
                else if (valueType == Character.class)
                    return (value.length() > 0 ? new Character(value.charAt(0)) : null);
                else if (valueType == Byte.class)
                    return (value.length() > 0 ? new Byte(Byte.parseByte(value)) : null);
                else if (valueType == Long.class)
                    return (value.length() > 0 ? new Long(Long.parseLong(value)) : null);
                else if (valueType == Short.class)
                    return (value.length() > 0 ? new Short(Short.parseShort(value)) : null);
                else if (valueType == Double.class)
                    return (value.length() > 0 ? new Double(Double.parseDouble(value)) : null);
                else if (value == null || value.length() == 0)
                    return null;
                // Only a non-empty value of an unhandled type reaches this point. The exception
                // makes makeParametersFromStrings return null, so the next overload is tried.
                throw new CacheException("Cannot convert String to type on the invoke for " + valueType);
            }
        }
    }

    private static Object createQueryType(String value) throws Exception {
        // valueOf is static, so the receiver argument is ignored. An unknown constant name makes
        // invoke throw an InvocationTargetException.
        return _dataAccessQueryContextSetters[2].invoke(_dataAccessQueryTypeClass, value);
    }

    private static Object createDateTime(String[] values) {
        return createDateTime(values[0], values[1]);
    }

    private static Object createDateTime(String date, String time) {
        try {
            // Both parts must parse as int. A NumberFormatException returns null instead of
            // failing the conversion, so the DateTime argument is passed as null.
            return new DateTime(Integer.parseInt(date), Integer.parseInt(time));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Separate comma separated parameter string into strings that represent each parameter
    private static String[] makeStringsFromCSV(String commaSeparatedParameters) {

        CSVReader reader = null;
        try {
            reader = new CSVReader(new BufferedReader(new StringReader(commaSeparatedParameters)));
            return reader.readLine();
        } catch (IOException e) {
            LogFactory.getLog(ProxyInvokeMethodUtil.class).error("Exception while separating parameter csv string...exception:  " + e.getMessage(), e);
            return null;
        } finally {
            try {
                if (reader != null) {
                    // Errors on close are ignored, since the parsed strings have already been
                    // returned.
                    reader.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
