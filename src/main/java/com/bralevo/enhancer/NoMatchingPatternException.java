/*
 * Unchecked exception naming a class that no pattern matched; its constructor is package-private,
 * so only this package can create it.
 */
package com.bralevo.enhancer;

public class NoMatchingPatternException extends RuntimeException {

    public String class_name;

    NoMatchingPatternException (String class_name) {
        super ("There is no matching pattern for the class \"" + class_name + "\"");
        this.class_name = class_name;
    }

}
