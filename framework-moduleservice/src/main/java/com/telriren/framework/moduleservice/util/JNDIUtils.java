package com.telriren.framework.moduleservice.util;

import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDIUtils {
    /**
     * Creates a hierarchical jndi context.  For example a context of the form com/example/xyz will
     * create a struture of 3 contexts, one inside the other, in the k/v store, with com on the
     * top and xyz at the bottom
     */
    public static Context createModuleContext(Context iCtx, String jndiNamespace) {
        // A null or empty namespace returns the given context itself, creating nothing.
        if (jndiNamespace == null || jndiNamespace.length() == 0) {
            return iCtx;
        }

        Context ctx = iCtx;
        // The tokenizer skips empty segments, so "/com//xyz/" yields only com and xyz.
        StringTokenizer tokenizer = new StringTokenizer(jndiNamespace, "/");
        while (tokenizer.hasMoreTokens()) {
            String subContextName = tokenizer.nextToken();
            System.out.println("trying to create subcontext " + subContextName + " in context " + ctx);
            // Each segment resolves under the previous one, so the innermost context is returned.
            ctx = createSubContext(ctx, subContextName);
        }

        return ctx;
    }

    /**
     * An existing binding is reused. A null result or a NamingException on lookup leads to
     * creation, and a failed creation surfaces as RuntimeException.
     */
    private static Context createSubContext(Context context, String subContextName) {
        try {
            Context subContext = (Context) context.lookup(subContextName);
            if (subContext == null) {
                return reallyCreateSubContext(context, subContextName);
            }
            return (Context) context.lookup(subContextName);
        } catch (NamingException ne) {
            return reallyCreateSubContext(context, subContextName);
        }
    }

    private static Context reallyCreateSubContext(Context context, String subContextName) {
        try {
            return context.createSubcontext(subContextName);
        } catch (NamingException ne2) {
            throw new RuntimeException(ne2);
        }
    }
}
