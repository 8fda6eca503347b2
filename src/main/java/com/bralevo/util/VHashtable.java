/*
 * Chained hash table in the manner of java.util.Hashtable whose keys and values are held either as
 * live objects or as long loid references that are resolved on demand through the table's
 * TransSession. Public operations first call _vj_update or _vj_dirty unless the matching flag is
 * already set. For storage, _vj_neighbors flattens the buckets into parallel keys, values and
 * hashCodes arrays plus a serialised block of non-persistent objects. _vj_pickle then writes those
 * to a Handle and clears them. _vj_unpickle rebuilds the buckets, optionally dropping entries
 * whose references are dangling. readObject and writeObject provide a separate plain Java
 * serialisation path.
 */
package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;
import com.bralevo.logging.Log;
import com.bralevo.logging.LogFactory;
import com.bralevo.trans.CapableWithHash;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Persistence capable hashtable whose keys and values may be persistent
 * objects or serializable non-persistent objects.
 */

public class VHashtable extends CapableWithHash implements Cloneable, Serializable
{
    /* Jovial: Start Metadata */
    transient VHashtableEntry[] table;
    /**
     * Number of entries over all chains; the enumerators take it as the number of elements to
     * return.
     */
    transient int count;
    /**
     * put rehashes once count exceeds this; it is capacity times loadFactor, truncated.
     */
    transient int threshold;
    transient float loadFactor;
    /* Jovial: Inserted Fields */
    transient long oid;
    /**
     * Loid of each flattened key, or 0 where the key is a non-persistent object kept in serial.
     */
    transient long[] keys;
    /**
     * Loid of each flattened value, or 0 where the value is a non-persistent object kept in
     * serial.
     */
    transient long[] values;
    /**
     * Hash of each flattened entry, used on unpickle to place keys that are known only by loid.
     */
    transient int[] hashCodes;
    /**
     * Serialised two-row array holding non-persistent keys in row 0 and values in row 1 at the
     * entry's index, or null if there are none.
     */
    transient byte[] serial;
    private static final long serialVersionUID = 2497401290700120379L;
    /* Jovial: Stop Metadata */

    // constructors ----------------------------------------------------------

    public VHashtable(int initialCapacity, float loadFactor) {
        super();
        // Example: capacity 101 with load factor 0.75 gives threshold (int)75.75 = 75.
        if (initialCapacity <= 0 || loadFactor <= 0)
            throw(new IllegalArgumentException());
        this.count = 0;
        this.loadFactor = loadFactor;
        this.table = new VHashtableEntry[initialCapacity];
        this.threshold = (int)(initialCapacity * loadFactor);
    }

    public VHashtable(int initialCapacity) {
        this(initialCapacity,0.75f);
    }

    public VHashtable() {
        this(101,0.75f);
    }

    // methods ---------------------------------------------------------------

    public synchronized void clear() {
        // Replaces the buckets with an empty array of the same capacity; threshold is left
        // unchanged.
        if (!_vj_isDirty) _vj_dirty();
        table = new VHashtableEntry[table.length];
        count = 0;
    }

    /**
     * Scans every chain and resolves each value for equals, so persistent values may be loaded
     * through the session.
     */
    public synchronized boolean contains(Object value) {
        if (value == null) throw(new NullPointerException());
        if (!_vj_isUptodate) _vj_update();
        VHashtableEntry[] table = this.table;
        int length = table.length;
        for (int i = 0; i < length; i++) {
            for (VHashtableEntry e = table[i];e != null;e = e.next)
                if (e.getValue(this).equals(value)) return(true);
        }
        return(false);
    }

    public synchronized boolean containsKey(Object key) {
        if (key == null) throw(new NullPointerException());
        if (!_vj_isUptodate) _vj_update();
        VHashtableEntry[] table = this.table;
        int hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative: hash -5 becomes 2147483643, which
        // with 101 buckets gives index 29.
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (VHashtableEntry e = table[index];e != null;e = e.next) {
            // The stored hash is compared first, so a key held only by loid is loaded only when
            // the hashes match.
            if (e.hash == hash)
                if (e.getKey(this).equals(key)) return(true);
        }
        return(false);
    }

    /**
     * The enumerator takes the current table and count when it is created.
     */
    public Enumeration elements() {
        if (!_vj_isUptodate) _vj_update();
        return(new VHashtableValueEnumerator(this));
    }

    public synchronized Object get(Object key) {
        if (key == null) throw(new NullPointerException());
        if (!_vj_isUptodate) _vj_update();
        VHashtableEntry[] table = this.table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (VHashtableEntry e = table[index];e != null;e = e.next) {
            if (e.hash == hash)
                if (e.getKey(this).equals(key)) return(e.getValue(this));
        }
        return(null);
    }

    /**
     * Returns a Handle built from the value's loid without loading the value; this gives null when
     * the key is missing or the value has no loid.
     */
    public synchronized Handle getHandle(Object key) {
        if (key == null) throw(new NullPointerException());
        if (!_vj_isUptodate) _vj_update();
        VHashtableEntry[] table = this.table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
        for (VHashtableEntry e = table[index];e != null;e = e.next) {
            if (e.hash == hash)
                if (e.getKey(this).equals(key)) return(e.getValueHandle(this));
        }
        return(null);
    }

    public boolean isEmpty() {
        if (!_vj_isUptodate) _vj_update();
        return(count == 0);
    }

    public Enumeration keys() {
        if (!_vj_isUptodate) _vj_update();
        return(new VHashtableKeyEnumerator(this));
    }

    /**
     * Replaces the value of an existing equal key and returns the old value; otherwise it prepends
     * a new entry and returns null.
     */
    public synchronized Object put(Object key, Object value) {
        if (key == null || value == null) throw(new NullPointerException());
        if (!_vj_isDirty) _vj_dirty();
        // Makes sure the key is not already in the hashtable.
        VHashtableEntry[] table = this.table;
        int length = table.length;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % length;
        VHashtableEntry head = table[index];
        VHashtableEntry e;
        for (e = head;e != null;e = e.next) {
            try {
                // An entry whose key cannot be resolved throws VException and is skipped rather
                // than failing the put.
                if (e.hash == hash)
                    if (e.getKey(this).equals(key)) {
                        // The finally stores the new value even if the old one cannot be resolved,
                        // in which case null is returned.
                        try {
                            return(e.getValue(this));
                        } catch (VException ex) {
                            // no result
                            return(null);
                        } finally {
                            e.value = value;
                        }
                    }
            } catch (VException ex) {
                // key could not be resolved, skip the entry
            }
        }
        e = new VHashtableEntry();
        e.key = key;
        e.value = value;
        e.hash = hash;
        e.next = head;
        table[index] = e;
        // Count is raised before the test, so with threshold 75 the 76th entry triggers the
        // rehash.
        if (++count > threshold) rehash();
        return(null);
    }

    /**
     * Grows to 2n+1 buckets and relinks every entry by its stored hash without resolving keys; for
     * example, 101 buckets become 203 with threshold (int)(203 * 0.75) = 152.
     */
    private void rehash() {
        int oldCapacity = table.length;
        VHashtableEntry[] oldTable = table;
        int newCapacity = oldCapacity * 2 + 1;
        VHashtableEntry[] newTable = new VHashtableEntry[newCapacity];
        for (int i = 0;i < oldCapacity;i++) {
            for (VHashtableEntry e = oldTable[i];e != null;) {
                VHashtableEntry old = e;
                e = e.next;
                int index = (old.hash & 0x7FFFFFFF) % newCapacity;
                // Each entry is pushed onto its new chain's head, so order within a chain may
                // change; lookups do not depend on it.
                old.next = newTable[index];
                newTable[index] = old;
            }
        }
        table = newTable;
        threshold = (int)(newCapacity * loadFactor);
    }

    /**
     * Unlinks the first matching entry and returns its resolved value; the finally unlinks it and
     * lowers count even if resolving the value throws.
     */
    public synchronized Object remove(Object key) {
        if (!_vj_isDirty) _vj_dirty();
        VHashtableEntry[] table = this.table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
        VHashtableEntry prev = null;
        for (VHashtableEntry e = table[index];e != null;e = e.next) {
            try {
                if (e.hash == hash)
                    if (e.getKey(this).equals(key)) {
                        try {
                            return(e.getValue(this));
                        } finally {
                            if (prev == null) {
                                table[index] = e.next;
                            } else {
                                prev.next = e.next;
                            }
                            count--;
                        }
                    }
            } catch (VException ex) {
            }
            // prev trails e so that a match can be unlinked from its predecessor.
            prev = e;
        }
        return(null);
    }

    public int size() {
        if (!_vj_isUptodate) _vj_update();
        return(count);
    }

    public synchronized String toString() {
        if (!_vj_isUptodate) _vj_update();
        StringBuffer buffer = new StringBuffer("{");
        VHashtableEntry[] table = this.table;
        int length = table.length;
        // A local copy of count puts ", " between entries but not after the last one.
        int count = this.count;
        for (int i = 0;i < length;i++) {
            for (VHashtableEntry e = table[i];e != null;e = e.next) {
                buffer.append(e.getKey(this).toString());
                buffer.append("=");
                buffer.append(e.getValue(this).toString());
                if (--count > 0) buffer.append(", ");
            }
        }
        buffer.append("}");
        return(buffer.toString());
    }

    /**
     * Builds new bucket chains with VHashtableEntry.klone after super.clone; the key and value
     * objects themselves are not copied.
     */
    public synchronized Object clone() {
        if (!_vj_isUptodate) _vj_update();
        try {
            VHashtable hashtable = (VHashtable)super.clone();
            VHashtableEntry[] src_table = table;
            int length = src_table.length;
            VHashtableEntry[] dest_table = new VHashtableEntry[length];
            table = dest_table;
            for (int i = length;i-- > 0;) {
                dest_table[i] = VHashtableEntry.klone(src_table[i]);
            }
            return(hashtable);
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw(new InternalError());
        }
    }


    //--------------------------------------------------------------------------
    // Persistent custom serialization
    //--------------------------------------------------------------------------

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        int length;
        VHashtableEntry[] table;
        int count;
        Object key;
        Object value;
        int hash;
        int index;
        VHashtableEntry entry;

        // Reads in the order writeObject writes: count, capacity, oid, threshold, loadFactor, then
        // count key and value pairs.
        count = in.readInt();
        length = in.readInt();
        long oid = in.readLong();
        int threshold = in.readInt();
        float loadFactor = in.readFloat();
        table = new VHashtableEntry[length];
        for (int i = 0;i < count;i++) {
            key = in.readObject();
            value = in.readObject();
            // Hashes are recomputed from the deserialised keys, not read from the stream.
            hash = key.hashCode();
            index = (hash & 0x7FFFFFFF) % length;
            entry = new VHashtableEntry();
            entry.key = key;
            entry.value = value;
            entry.hash = hash;
            entry.next = table[index];
            table[index] = entry;
        }
        this.table = table;
        this.count = count;
        this.oid = oid;
        this.threshold = threshold;
        this.loadFactor = loadFactor;
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Every key and value is resolved to a live object before writing, so persistent
        // references go into the stream as objects rather than loids.
        if (!_vj_isUptodate) _vj_update();
        VHashtableEntry[] table = this.table;
        int length = table.length;
        out.writeInt(count);
        out.writeInt(length);
        out.writeLong(oid);
        out.writeInt(threshold);
        out.writeFloat(loadFactor);
        for (int i = 0;i < length;i++) {
            for (VHashtableEntry e = table[i];e != null;e = e.next) {
                Object key = e.getKey(this);
                Object value = e.getValue(this);
                out.writeObject(key);
                out.writeObject(value);
            }
        }
    }

    //--------------------------------------------------------------------------
    // persistent method code
    //--------------------------------------------------------------------------
    
    /* Jovial: Start Instance Methods */
    public VHashtable(Handle handle) {
        // Passes the handle to CapableWithHash; no bucket array is created here.
        super(handle);
    }

    /**
     * The pickler must be a VHashtable_Pickler_Vj, or the cast throws ClassCastException.
     */
    public void _vj_pickle(Pickler pickler,Handle handle) {
        _vj_pickle_com_bralevo_util_VHashtable(
          (VHashtable_Pickler_Vj)pickler,handle);
    }

    public void _vj_unpickle(Pickler pickler,Handle handle) {
        _vj_unpickle_com_bralevo_util_VHashtable(
          (VHashtable_Pickler_Vj)pickler,handle);
    }

    protected final void _vj_pickle_com_bralevo_util_VHashtable(
      VHashtable_Pickler_Vj pickler,Handle handle) {
        // Superclass state is written first, then this class's arrays and scalars.
        _vj_pickle_com_bralevo_trans_CapableWithHash(pickler,handle);
        handle.put(pickler.hashCodes,hashCodes);
        handle.put(pickler.loadFactor,loadFactor);
        // Capacity is written only when a bucket array exists.
        if (table != null)
            handle.put(pickler.capacity,table.length);
        handle.put(pickler.serial,serial);
        handle.put(pickler.threshold,threshold);
        Pickler.put_loid_array(handle,pickler.keys,keys);
        Pickler.put_loid_array(handle,pickler.values,values);
        // The flattened arrays exist only between _vj_neighbors and this call.
        keys = null;
        values = null;
        hashCodes = null;
        serial = null;
    }

    protected final void _vj_unpickle_com_bralevo_util_VHashtable(
      VHashtable_Pickler_Vj pickler,Handle handle) {
        // Reads back parallel arrays indexed by entry; serial, when present, holds the
        // non-persistent objects at the same indexes.
        _vj_unpickle_com_bralevo_trans_CapableWithHash(pickler,handle);
        int[] hashCodes = handle.get(pickler.hashCodes);
        long[] keys = Pickler.get_loid_array(handle,pickler.keys);
        int length = handle.get(pickler.capacity);
        long[] values = Pickler.get_loid_array(handle,pickler.values);
        byte[] serial = handle.get(pickler.serial);
        Object[][] objects = serial == null ?
                null : (Object[][])(Object[][])Pickler.deserialize(serial);
        threshold = handle.get(pickler.threshold);
        loadFactor = handle.get(pickler.loadFactor);
        table = new VHashtableEntry[length];
        // A missing keys array means an empty table.
        count = keys == null ? 0 : keys.length;
        TransSession session = _vj_session();
        // Dangling entries are checked only when the session requests it; otherwise all stored
        // entries are rebuilt and resolve later on access.
        if (session != null
                && session.isAutomaticRemoveOfDanglingCollectionElements()) {
            if (objects == null) {
                // Without serial, an empty two-row array is made to hold the resolved persistent
                // objects.
                objects = new Object[2][count];
            }
            boolean danglingElementsRemoved = false;
            Log log = LogFactory.getLog("bralevo.transparent");
            // last is the write position for compaction, keeping indexes 0 to last-1 parallel. For
            // example, with three entries where the second is dangling, entry three moves to index
            // 1 and count becomes 2.
            int last = 0;
            for (int i = 0; i < count; i++) {
                try {
                    // Persistent keys and values are resolved here so that dangling ones are
                    // found; non-persistent ones are copied down from serial.
                    if (keys[i] != 0) { // persistent reference
                        objects[0][last] = session.loidToJod(keys[i]);
                    } else {
                        objects[0][last] = objects[0][i];
                    }
                    if (values[i] != 0) { // persistent reference
                        objects[1][last] = session.loidToJod(values[i]);
                    } else {
                        objects[1][last] = objects[1][i];
                    }
                    keys[last] = keys[i];
                    values[last] = values[i];
                    last++;
                } catch (VException e) {
                    // 5006: dangling reference
                    if (e.getErrno() == 5006) {
                        danglingElementsRemoved = true;
                        if (log.isWarning()) {
                            if (keys[i] != 0 && values[i] != 0) {
                                log.warning
                                        ("dangling reference entry with key [" +
                                         TransSession.loidToString(keys[i]) +
                                         ":] and value [" +
                                         TransSession.loidToString(values[i]) +
                                         ":]"    +
                                         " was removed from ["         +
                                         TransSession.getOidAsString(this)     +
                                         ":"                    +
                                         this.getClass().getName()       +
                                         "]");
                            } else if (keys[i] != 0) {
                                log.warning
                                        ("dangling reference entry with key [" +
                                         TransSession.loidToString(keys[i]) +
                                         ":] and value ["    +
                                         objects[1][i]                      +
                                         ":" + 
                                         objects[1][i].getClass().getName() +
                                         "]" +
                                         " was removed from ["              +
                                         TransSession.getOidAsString(this)    +
                                         ":"        +
                                         this.getClass().getName()          +
                                         "]");
                            } else if (values[i] != 0) {
                                log.warning
                                        ("dangling reference entry with key ["     +
                                         objects[0][i]                          +
                                         ":" +
                                         objects[0][i].getClass().getName()     +
                                         "] and value [" +
                                         TransSession.loidToString(values[i])     +
                                         ":]"                        +
                                         " was removed from ["         +
                                         TransSession.getOidAsString(this) +
                                         ":" +
                                         this.getClass().getName() + 
                                         "]");
                            }
                        }
                    } else {
                        // Any error other than a dangling reference stops unpickling.
                        throw e;
                    }
                    // Clears the slot of the dropped entry; the next surviving entry overwrites
                    // it.
                    keys[last] = 0;
                    values[last] = 0;
                }
            }    
            count = last;
            if (danglingElementsRemoved
                    && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
                _vj_putYes(2048);
            }
        }
        for (int i = 0; i < count; i++) {
            VHashtableEntry e = new VHashtableEntry();
            if (objects != null) {
                e.key = objects[0][i];
                e.value = objects[1][i];
            }
            e.key_loid = keys[i];
            e.value_loid = values[i];
            // A key held only by loid is not loaded, so its saved hash places it in the same chain
            // that lookups will compute.
            e.hash = e.key == null ? hashCodes[i] : e.key.hashCode();
            int index = (e.hash & 0x7FFFFFFF) % length;
            e.next = table[index];
            table[index] = e;
        }
    }

    /**
     * Flattens the buckets into the arrays that _vj_pickle writes. A key or value held only by
     * loid keeps that loid. A Jod is registered with session.addNeighbor and stored by its oid.
     * Any other object goes into foreignObjs at the same index, with loid 0.
     */
    public void _vj_neighbors(TransSession session,JodList list) {
        VHashtableEntry[] table = this.table;
        int size = table.length;
        Object object;
        Jod ref;
        boolean hasForeignObjects = false;
        int k = 0;
        // foreignObjs[0] are keys, foreignObjs[1] are values
        Object[][] foreignObjs = new Object[2][];
        // The arrays are sized by count, which must equal the number of chained entries for k to
        // stay in range.
        foreignObjs[0] = new Object[count];
        foreignObjs[1] = new Object[count];
        keys = new long[count];
        values = new long[count];
        hashCodes = new int[count];
        for (int j = 0;j < size;j++) {
            for (VHashtableEntry e = table[j];e != null;e = e.next) {
                object = e.key;
                if (object == null) { // jod is already persistent
                    keys[k] = e.key_loid;
                } else if (object instanceof Jod) {
                    ref = (Jod)object;
                    session.addNeighbor(this,ref,list);
                    keys[k] = ((Jod)ref)._vj_getOid();
                } else {
                    foreignObjs[0][k] = object;
                    hasForeignObjects = true;
                }
                object = e.value;
                if (object == null) { // jod is already persistent
                    values[k] = e.value_loid;
                } else if (object instanceof Jod) {
                    ref = (Jod)object;
                    session.addNeighbor(this,ref,list);
                    values[k] = ((Jod)ref)._vj_getOid();
                } else { // non-persistent, need custom serialization
                    foreignObjs[1][k] = object;
                    hasForeignObjects = true;
                }
                // Saving the hash lets unpickle place loid-only keys without loading them.
                hashCodes[k] = e.hash;
                k++;
            }
        }
        // serial stays null when every key and value is persistent.
        serial = hasForeignObjects ? Pickler.serialize(foreignObjs) : null;
    }

    public long _vj_getOid() {
        return oid;
    }

    public void _vj_setOid(long loid) {
        oid = loid;
    }

    /* Jovial: Stop Instance Methods */



    /* Jovial: Start Class Methods */
    public static int _vj_flags_com_bralevo_util_VHashtable_count() {
        // All the per-field flag methods here return the same value.
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_hashCodes() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_keys() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_loadFactor() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_oid() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_serial() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_table() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_threshold() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VHashtable_values() {
        return 128;
    }

    /**
     * Reports the private writeObject defined above.
     */
    public static boolean _vj_has_writeObject() {
        return true;
    }

    public void _vj_invalidate() {
        super._vj_invalidate();
    }

    public void _vj_update_fully() {
        super._vj_update_fully();
    }

    public static boolean _vj_has_serialVersionUID() {
        return true;
    }
    /* Jovial: Stop Class Methods */


}
