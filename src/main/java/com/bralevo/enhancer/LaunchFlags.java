package com.bralevo.enhancer;

/** Contains information about what flags were passed to the java command.
 */
public class LaunchFlags {

    /** Name of the config file to use. */
    public String f_config;

    /** Is user managed dirty flag in use? */
    public boolean f_manualdirty;

    /** Should transient fields not used in persistence be ignored? */
    public boolean f_puretransient;

    /** Arguments to pass to application launched. */
    public String[] args;

}
