package com.telriren.framework.moduleproxy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Base64;
import java.util.Set;

/**
 * Java serialization carried as Base64 text, as HttpSerializerProxy and HttpProxyServlet send
 * calls and results over HTTP.
 */
public class Base64Utils {

    public static String convertObjectToBase64(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object convertBase64ToObject(String base64) throws IOException, ClassNotFoundException {
        return convertBase64ToObject(base64.toCharArray(), null);
    }

    public static Object convertBase64ToObject(char[] base64, final Set allowedClassNames) throws IOException, ClassNotFoundException {
        // The MIME decoder skips line breaks and other characters outside the alphabet that a
        // transport may have added. Given allowedClassNames, only objects of the classes named
        // there, arrays of them and arrays of primitives are read; any other class is refused with
        // InvalidClassException before it is read.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(new String(base64)))) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // "[Ljava.lang.String;" is checked as java.lang.String, "[I" not at all
                String name = desc.getName().replaceFirst("^\\[+(L(.*);|[ZBCSIJFD])$", "$2");
                if (allowedClassNames != null && name.length() > 0 && !allowedClassNames.contains(name)) {
                    throw new InvalidClassException(desc.getName(), "class not allowed");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
