/*
 * Enumerates a VHashtable's values bucket by bucket, resolving each one through getValue. It stops
 * after the entry count taken when it was created.
 */
package com.bralevo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Value Enumerator for VHashtable.
 */
final class VHashtableValueEnumerator implements Enumeration {
    /**
     * Number of values returned so far.
     */
    int count;
    VHashtableEntry entry;
    VHashtable hashtable;
    /**
     * Bucket of the last returned entry; it starts at -1 so the first scan begins at bucket 0.
     */
    int index;
    int size;
    VHashtableEntry[] table;

    VHashtableValueEnumerator(VHashtable hashtable) {
        this.count = 0;
        this.entry = null;
        this.hashtable = hashtable;
        this.index = -1;
        this.size = hashtable.count;
        this.table = hashtable.table;
    }

    public boolean hasMoreElements() {
        return(count < size);
    }

    public Object nextElement() {
        if (count >= size) throw(new NoSuchElementException());
        VHashtableEntry[] table = this.table;
        VHashtableEntry e = entry;
        // Empty buckets are skipped; size bounds the scan, so it must equal the number of entries
        // in table.
        int i = index;
        while (e == null) e = table[++i];
        count++;
        index = i;
        entry = e.next;
        return(e.getValue(hashtable));
    }
}
