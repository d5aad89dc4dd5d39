package com.telriren.framework.moduleproxy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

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
        // The MIME decoder skips line breaks and other characters outside the alphabet that a
        // transport may have added.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static Object convertBase64ToObject(char[] base64) throws IOException, ClassNotFoundException {
        return convertBase64ToObject(new String(base64));
    }
}
