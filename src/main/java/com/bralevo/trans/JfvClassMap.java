package com.bralevo.trans;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Shared mappings between Java class names and schema class names.
 */
public class JfvClassMap
{
    /**
     * Shared by every user and not otherwise synchronized; Hashtable rejects null keys and values.
     */
    public static Dictionary java2sch = new Hashtable();
    public static Dictionary sch2java = new Hashtable();

}
