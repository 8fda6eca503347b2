/*
 * Unchecked exception with a fixed message, raised when the command line names no application.
 */
package com.bralevo.enhancer;

public class MissingApplicationNameException extends RuntimeException {

    public MissingApplicationNameException () {
        super ("The application name is missing from the command line arguments");
    }

 }
