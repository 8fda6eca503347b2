// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Stand-in for the native library: the C part (stubs/native) sends every native method of the
 * com.bralevo classes here. A native Owner.m(args) is served by a static method m([Owner self,]
 * args) of the class OwnerStandIn in the owner's own package; a native without one throws.
 */
public class Dispatcher {

    private static final Hashtable methods = new Hashtable();

    public static Object dispatch(Class owner, String name, String sig, Object[] args) throws Throwable {
        String key = owner.getName() + "." + name + sig;
        Method m = (Method) methods.get(key);
        if (m == null) {
            m = find(owner, name, sig);
            methods.put(key, m);
        }
        Object[] a = args;
        if (args[0] == null) {
            a = new Object[args.length - 1];
            System.arraycopy(args, 1, a, 0, a.length);
        }
        Object r;
        try {
            r = m.invoke(null, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (r == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class)
            throw new IllegalStateException("stand-in " + key + " returned null");
        return r;
    }

    private static Method find(Class owner, String name, String sig) {
        Method[] declared = owner.getDeclaredMethods();
        for (int i = 0; i < declared.length; i++) {
            Method n = declared[i];
            if (!n.getName().equals(name) || !Modifier.isNative(n.getModifiers()) || !descriptor(n).equals(sig))
                continue;
            Class[] p = n.getParameterTypes();
            if (!Modifier.isStatic(n.getModifiers())) {
                Class[] q = new Class[p.length + 1];
                q[0] = owner;
                System.arraycopy(p, 0, q, 1, p.length);
                p = q;
            }
            try {
                Class standIn = Class.forName(owner.getName() + "StandIn", true, owner.getClassLoader());
                Method m = standIn.getDeclaredMethod(name, p);
                m.setAccessible(true);
                return m;
            } catch (ClassNotFoundException e) {
                break;
            } catch (NoSuchMethodException e) {
                break;
            }
        }
        throw new UnsatisfiedLinkError("the stand-in has no " + owner.getName() + "." + name + sig);
    }

    private static String descriptor(Method m) {
        StringBuffer b = new StringBuffer("(");
        Class[] p = m.getParameterTypes();
        for (int i = 0; i < p.length; i++)
            b.append(descriptor(p[i]));
        return b.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class c) {
        if (c.isArray()) return c.getName().replace('.', '/');
        if (!c.isPrimitive()) return "L" + c.getName().replace('.', '/') + ";";
        if (c == void.class) return "V";
        if (c == boolean.class) return "Z";
        if (c == long.class) return "J";
        return String.valueOf(Character.toUpperCase(c.getName().charAt(0)));
    }
}
