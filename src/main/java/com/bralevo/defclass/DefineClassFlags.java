/*
 * Plain holder for the input names and options that DefineClass reads and passes to the
 * schema-change builders.
 */
package com.bralevo.defclass;

public class DefineClassFlags {
    public String[] args;
    public boolean f_evolve;
    public int f_sortattribute;
    public boolean f_nosort;
    public boolean f_redefine;
    public boolean f_noprompt;
    public String f_db;
    public String f_username;
    public String f_password;

}
