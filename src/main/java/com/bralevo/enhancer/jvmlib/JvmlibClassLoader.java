package com.bralevo.enhancer.jvmlib;

/**
 * A ClassLoader that can be used with a ClassCreator to load classes that are
 * created on the fly.
 */
public class JvmlibClassLoader extends ClassLoader {

    ClassCreator class_creator;
    String[] system_packages;

    /**
     * Constructs a new JvmlibClassLoader with both the regular system
     * packages and a ClassCreator.
     */
    public JvmlibClassLoader(ClassCreator class_creator) {
        // With no list given, classes starting with "java." or "sun." go to the system loader.
        this(class_creator, new String[]{"java.", "sun."});
    }

    /**
     * Constructs a new JvmlibClassLoader with a ClassCreator instance which
     * is called for any classes that are not already loaded.
     * Any classes starting with any of the strings in `system_packages' are
     * loaded directly by the system class loader,
     */
    public JvmlibClassLoader(ClassCreator class_creator,
                             String[] system_packages) {
        this.class_creator = class_creator;
        this.system_packages = system_packages;
    }

    /**
     * Loads a class with name `class_name'.
     */
    public synchronized Class loadClass(String class_name, boolean resolve)
        throws ClassNotFoundException
    {
        // System prefixes are checked first, so the creator is never asked for those classes.
        if (system_packages != null) {
            int length = system_packages.length;
            for (int i = 0; i < length; i++) {
                if (class_name.startsWith(system_packages[i])) {
                    return defineSystemClass(class_name, resolve);
                }
            }
        }
        Class clazz = findLoadedClass(class_name);
        if (clazz != null) {
            return resolveClass(clazz, resolve);
        }
        ClassFile class_file = class_creator.create(class_name);
        // A null result from the creator hands the class to the system loader.
        if (class_file == null) {
            return defineSystemClass(class_name, resolve);
        } else {
            byte[] bytes = class_file.toByteArray();
            clazz = defineClass(class_name, bytes, 0, bytes.length);
            if (clazz == null) {
                throw new ClassFormatError();
            }
            return resolveClass(clazz, resolve);
        }
    }

    /**
     * Resolves the class if `resolve' is set and returns it.
     */
    Class resolveClass(Class clazz, boolean resolve) {
        if (resolve) {
            resolveClass(clazz);
        }
        return clazz;
    }

    Class defineSystemClass(String class_name, boolean resolve)
        throws ClassNotFoundException {
        Class clazz = findSystemClass(class_name);
        return resolveClass(clazz, resolve);
    }
}
