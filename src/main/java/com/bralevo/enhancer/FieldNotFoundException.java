/*
 * Unchecked exception for a field that cannot be found in a class or its superclasses. The message
 * names both and tells the user to fix the CLASSPATH, and the two public fields keep the names for
 * callers.
 */
package com.bralevo.enhancer;

public class FieldNotFoundException extends RuntimeException {
    public String class_name;
    public String field_name;

    /**
     * Create a new exception with the given class and field name.
     */
    public FieldNotFoundException(String class_name, String field_name) {
        super("Could not locate field \"" + field_name + "\" in class \"" +
                class_name + "\" or its super classes." +
                " Fix the CLASSPATH to locate the right versions of class" +
                " \"" + class_name + "\"" + " and it's super classes before" +
                " invoking the Enhancer.");
        this.class_name = class_name;
        this.field_name = field_name;
    }
}
