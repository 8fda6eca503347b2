/*
 * Unchecked exception thrown when findDeclaredClass cannot load a class; class_name holds the
 * dotted name.
 */
package com.bralevo.enhancer;

public class CannotFindClassException extends RuntimeException {

    public String class_name;

    public CannotFindClassException(String class_name) {
        super("Cannot find class : " + class_name +
                " . Set CLASSPATH before Enhancing classes.");
        this.class_name = class_name;
    }

}
