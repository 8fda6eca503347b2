package com.bralevo.enhancer.config;

/**
 * Reports a flag that needs a value but came last.
 */
public class MissingParameterException extends RuntimeException {

    public String argument;

    MissingParameterException (String argument) {
        super ("The argument -" + argument + " must be followed by a parameter");
        this.argument = argument;
    }

}
