package com.bralevo.enhancer;

/**
 * This class carries the flags controlling an enhancer run.
 */
public class EnhanceFlags {
    /**
     * Filled from the command line; f_ names the option.
     */
    public String[] args;
    public String f_in;
    public String f_out;
    public String f_config;
    public boolean f_quiet;
    public boolean f_force;
    public boolean f_nocopy;
    public boolean f_noprivatize;
    public boolean f_puretransient;
    public boolean f_manualdirty;
}
