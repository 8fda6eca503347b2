/*
 * Unchecked exception with a fixed message, raised when no input files are given.
 */
package com.bralevo.enhancer;

public class MissingInputFilesException extends RuntimeException {

    public MissingInputFilesException () {
        super ("No input files given");
    }

}
