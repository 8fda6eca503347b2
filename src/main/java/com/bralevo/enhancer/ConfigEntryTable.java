package com.bralevo.enhancer;

import java.util.Hashtable;

/**
 * <code>ConfigEntryTable</code> is used for config entries with no globs
 * in them - just direct class names. The table is indexed on the class
 * names.
 */
class ConfigEntryTable extends ConfigEntries {

    Hashtable table = new Hashtable();

    void add(ConfigEntry entry) {
        // Keyed on the literal class name, so a later duplicate replaces the earlier entry.
        table.put(entry.pattern.string, entry);
    }

    @Override
    ConfigEntry getEntry(String class_name) {
        return (ConfigEntry) table.get(class_name);
    }

}
