package com.bralevo.trans;

/**
 * VInternalError identifies an error due to a bug in the Jvi
 * implementation
 */
public class VInternalError extends Error {

    /**
     * Every message starts with this text. The detail from the second constructor follows after
     * its trailing newline.
     */
    final static String help="You have encountered an internal error in JVI. Please report this error (along with example program, if possible) to support@vendor.example\n";

    public VInternalError () {
        super(help);
    }

    public VInternalError (String s) {
        super(help+s);
    }
    
}
