/*
 * Chain node for VHashtable that holds a key and a value, each as either a live object or a loid,
 * together with the stored hash and next link. getKey and getValue load a loid through the table's
 * session on first use and cache the result. klone copies a whole chain.
 */
package com.bralevo.util;

import com.bralevo.fund.Handle;

/**
 * Entry for VHashtable.
 */
final class VHashtableEntry {
    /**
     * Null while the key is known only by key_loid.
     */
    Object key;
    long key_loid;
    Object value;
    long value_loid;
    int hash;
    VHashtableEntry next;

    /**
     * Returns null when both key and key_loid are unset.
     */
    Object getKey(VHashtable table) {
        Object result = key;
        if (key == null) {
            long key_loid_value = key_loid;
            if (key_loid_value != 0) {
                result = table._vj_session().loidToJod(key_loid_value);
                key = result;
            }
        }
        return(result);
    }

    Object getValue(VHashtable table) {
        Object result = value;
        if (result == null) {
            long value_loid_value = value_loid;
            if (value_loid_value != 0) {
                result = table._vj_session().loidToJod(value_loid_value);
                value = result;
            }
        }
        return(result);
    }

    /**
     * Makes a new handle from the loid without loading the value; a value held only as an object
     * gives null.
     */
    Handle getValueHandle(VHashtable table) {
        Handle result = null;
        long value_loid_value = value_loid;
        if (value_loid_value != 0) {
            result = table._vj_session().newHandle(value_loid_value);
        }
        return(result);
    }

    static VHashtableEntry klone(VHashtableEntry old) {
        if (old == null) return(null);
        VHashtableEntry dest = new VHashtableEntry();
        dest.key = old.key;
        dest.key_loid = old.key_loid;
        dest.value = old.value;
        dest.value_loid = old.value_loid;
        dest.hash = old.hash;
        // Copies the rest of the chain recursively, so the new chain keeps the same order.
        dest.next = klone(old.next);
        return(dest);
    }
}
