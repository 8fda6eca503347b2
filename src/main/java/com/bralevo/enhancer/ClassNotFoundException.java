/*
 * Package-local unchecked exception for an unfound class; within this package it hides
 * java.lang.ClassNotFoundException by simple name.
 */
package com.bralevo.enhancer;

class ClassNotFoundException extends RuntimeException {

    public String class_name;

    public ClassNotFoundException(String class_name) {
        super("Cannot find class : " + class_name +
                " . Set CLASSPATH before Enhancing classes.");
        this.class_name = class_name;
    }

}
