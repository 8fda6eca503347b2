/*
 * Unchecked exception for a configuration file that cannot be read; the file name is kept in a
 * public field for callers.
 */
package com.bralevo.enhancer;

public class MissingConfigFileException extends RuntimeException {

    public String file_name;

    public MissingConfigFileException (String file_name) {
        super ("Cannot read configuration file: " + file_name);
        this.file_name = file_name;
    }

}
