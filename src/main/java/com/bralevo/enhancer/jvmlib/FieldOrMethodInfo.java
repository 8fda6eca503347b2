package com.bralevo.enhancer.jvmlib;

/**
 * Information on a field or method.  This information uniquely defines the
 * field or method.
 */
public class FieldOrMethodInfo {

    public String class_name;

    public String name;

    public String desc;

    /**
     * Plain strings, so a field or method can be named before any constant for it exists in a
     * pool.
     */
    public FieldOrMethodInfo(String class_name, String name, String desc) {
        this.class_name = class_name;
        this.name = name;
        this.desc = desc;
    }
}
