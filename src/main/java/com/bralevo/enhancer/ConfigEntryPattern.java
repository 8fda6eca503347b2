package com.bralevo.enhancer;

/**
 * <code>ConfigEntryPattern</code> is used for a config entry with a pattern
 * containing a glob, ie anything other than a full class name.
 */
class ConfigEntryPattern extends ConfigEntries {

    ConfigEntry entry;

    ConfigEntryPattern(ConfigEntry entry) {
        this.entry = entry;
    }

    @Override
    ConfigEntry getEntry(String class_name) {
        // A single glob entry: returns it only when the pattern matches.
        return entry.pattern.match(class_name) ? entry : null;
    }
}
