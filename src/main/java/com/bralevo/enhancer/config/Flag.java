/*
 * Describes one command-line flag: its name without the leading dash, whether it may be omitted,
 * and whether it takes a value.
 */
package com.bralevo.enhancer.config;

public class Flag {
    public String name;
    public boolean optional;
    public boolean parameter;

    public Flag (String name, boolean optional, boolean parameter) {
        this.name = name;
        this.optional = optional;
        this.parameter = parameter;
    }
}
