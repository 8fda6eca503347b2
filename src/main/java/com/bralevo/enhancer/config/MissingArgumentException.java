package com.bralevo.enhancer.config;

/**
 * Reports a mandatory option absent from the command line.
 */
public class MissingArgumentException extends RuntimeException {

    public String argument;

    MissingArgumentException (String argument) {
        super ("The command line arguments are missing the mandatory option: -" + argument);
        this.argument = argument;
    }

}
