/*
 * Public unchecked exception naming a class whose reflection hit java.lang.SecurityException; the
 * class name stays in a public field.
 */
package com.bralevo.enhancer;

public class SecurityViolationException extends RuntimeException
{
    public SecurityViolationException ( String class_name ) {
		super("Encountered java.lang.SecurityException while attempting "
                		+" to reflect on class : "+ class_name );
        this.class_name = class_name;
    }

    public String class_name;
}
