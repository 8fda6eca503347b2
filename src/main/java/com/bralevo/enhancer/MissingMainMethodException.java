/*
 * Unchecked exception naming a class that lacks a static main(String[]) method; the name stays in
 * a public field for callers to inspect.
 */
package com.bralevo.enhancer;

public class MissingMainMethodException extends RuntimeException {

    public String class_name;

    public MissingMainMethodException (String class_name) {
        super ("The class \"" + class_name + "\" does not have the method \"static void main (String[] args)\"");
        this.class_name = class_name;
    }

}
