package com.bralevo.enhancer.jvmlib;

/**
 * Information on a field.  This information uniquely defines the field.
 */
public class FieldInfo extends FieldOrMethodInfo {
    /**
     * Holds the owning class name, field name and field descriptor as plain strings.
     */
    public FieldInfo(String class_name, String field_name, String field_desc) {
        super(class_name, field_name, field_desc);
    }
}
