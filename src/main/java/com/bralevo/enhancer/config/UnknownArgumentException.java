package com.bralevo.enhancer.config;

/**
 * Reports a dash option not in the flag table.
 */
public class UnknownArgumentException extends RuntimeException {

    public String argument;

    UnknownArgumentException (String argument) {
        super ("Unknown argument: -" + argument);
        this.argument = argument;
    }

}
