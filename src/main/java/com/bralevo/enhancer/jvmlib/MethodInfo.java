/*
 * Describes a method by its class name, method name and descriptor strings, passing all three
 * unchanged to FieldOrMethodInfo.
 */
package com.bralevo.enhancer.jvmlib;

/***
 * Information about a class's method.
 */
public class MethodInfo extends FieldOrMethodInfo {
//-------------------------------------------------------------

    public MethodInfo(String class_name, String method_name,
                      String method_desc) {
        super(class_name, method_name, method_desc);
    }

//-------------------------------------------------------------
}
