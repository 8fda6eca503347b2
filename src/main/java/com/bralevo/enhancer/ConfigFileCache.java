/*
 * Caches ConfigFile lookups by the exact class name string, so each name scans the rule list only
 * once.
 */
package com.bralevo.enhancer;

import java.util.Hashtable;

/**
 * <code>ConfigFileCache</code> caches config entry lookups by class name.
 */
public class ConfigFileCache extends ConfigFile {

    public ConfigFileCache(
            boolean track_scos, boolean add_attr_prefix, boolean pure_transient) {
        super(track_scos, add_attr_prefix, pure_transient);
    }

    Hashtable cache = new Hashtable();

    @Override
    public ConfigEntry getEntry(String class_name) {
        ConfigEntry entry = (ConfigEntry) cache.get(class_name);
        if (entry == null) {
            // Misses are never cached, so a name with no rule throws NoMatchingPatternException on
            // every call.
            entry = super.getEntry(class_name);
            if (entry == null) {
                throw new NoMatchingPatternException(class_name);
            }
            cache.put(class_name, entry);
        }
        return entry;
    }
}
