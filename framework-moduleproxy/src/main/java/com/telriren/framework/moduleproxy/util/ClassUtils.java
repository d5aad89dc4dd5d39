package com.telriren.framework.moduleproxy.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Gathers the non-primitive, non-java.* classes reachable from an interface's method signatures
 * and, through readable and writable bean properties, from those classes.
 */
public class ClassUtils {

    /**
     * Returns a Hashset of the classes that can arrive as a return type, exception type or as a
     * parameter type for any of the public methods in the interface specified.
     *
     * @param interfaceClass interface to inspect
     * @return Set of classes, or null if the class is not an interface
     */
    public static Set findClassNames(Class interfaceClass) {

        // Returns null, not an empty set, for a class that is not an interface, so callers must
        // check for null.
        if (!interfaceClass.isInterface()) {
            return null;
        }

        Method[] methods = interfaceClass.getMethods();

        HashSet results = new HashSet();

        for (int i = 0; i < methods.length; i++) {

            Method method = methods[i];

            // Set semantics merge duplicates, so a type used by several methods appears once.
            results.addAll(processMethod(method));

        }

        System.out.println("[ClassUtils] Results size is " + results.size());

        return results;

    }

    /**
     * Processes a single method
     *
     * @param method Method to process
     * @return classes
     */
    private static Set processMethod(Method method) {

        System.out.println("[ClassUtils] inspecting method " + method.getName());

        HashSet results = new HashSet();
        // classes already processed for this method, so properties that refer back end
        HashSet visited = new HashSet();

        if (method.getParameterTypes() != null) {

            for (int i = 0; i < method.getParameterTypes().length; i++) {

                results.addAll(processClassMethods(method.getParameterTypes()[i], visited));

            }

        }

        results.addAll(processClassMethods(method.getReturnType(), visited));

        if (method.getExceptionTypes() != null) {

            for (int i = 0; i < method.getExceptionTypes().length; i++) {

                results.addAll(processClassMethods(method.getExceptionTypes()[i], visited));

            }

        }

        return results;

    }

    /**
     * Processes a single class.
     *
     * @param concreteClass Class to process
     * @param visited classes processed before, which add nothing again
     * @return set of classes
     */
    private static Set processClassMethods(Class concreteClass, Set visited) {

        System.out.println("[ClassUtils] processing class " + concreteClass.getName());

        HashSet results = new HashSet();

        if (concreteClass.isPrimitive()) {
            return results;
        }

        // This is a prefix test on the class name. Array class names begin with "[", so an array
        // such as String[] passes this test and is added.
        if (concreteClass.getName().startsWith("java.") || !visited.add(concreteClass)) {
            return results;
        }

        results.add(concreteClass);

        try {

            BeanInfo beanInfo = Introspector.getBeanInfo(concreteClass);

            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

            for (int i = 0; i < propertyDescriptors.length; i++) {

                PropertyDescriptor propertyDescriptor = propertyDescriptors[i];

                // Only properties with both a getter and a setter are followed; read-only ones
                // such as getClass are skipped.
                if (propertyDescriptor.getReadMethod() == null || propertyDescriptor.getWriteMethod() == null) {
                    continue;
                }

                Class propertyType = propertyDescriptor.getReadMethod().getReturnType();

                if (propertyType.isPrimitive() ||
                        propertyType.getName().startsWith("java.")) {
                    continue;
                }

                // An array type passes the java. test above because its name begins with "[". For
                // object arrays, both the array and its element class are kept; primitive arrays
                // add nothing.
                if (propertyType.isArray()) {

                    // Handle arrays

                    Class arrayComponentType = propertyType.getComponentType();

                    if (!arrayComponentType.isPrimitive()) {

                        // Add array and component type for field

                        results.add(propertyType);

                        // Process fields classes

                        results.addAll(processClassMethods(arrayComponentType, visited));

                    }

                } else {

                    results.add(propertyType);

                    results.addAll(processClassMethods(propertyDescriptor.getReadMethod().getReturnType(), visited));

                }

            }

        } catch (IntrospectionException ie) {

            // The class itself stays in the result; only its properties are missed.
            System.out.println("[ClassUtils] failed to introspect class " + concreteClass.getName());

        }

        return results;

    }


}
