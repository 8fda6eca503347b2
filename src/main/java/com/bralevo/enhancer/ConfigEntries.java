package com.bralevo.enhancer;

/**
 * <code>ConfigEntries</code> looks up the config entry for a class name.
 */
abstract class ConfigEntries {

    /**
     * Returns null when nothing in this group matches.
     */
    abstract ConfigEntry getEntry(String class_name);
}
