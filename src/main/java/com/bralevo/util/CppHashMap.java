package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.fund.MSession;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.SCO;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * Java image of a C++ chained hash dictionary (VE*IDict, and the VE*Set behind CppHashSet).
 * It keeps the C++ layout: parallel keys and values arrays of count entries, links (the index of
 * the next entry in the same bucket, -1 at the end of a chain) and table (the first entry of each
 * bucket, -1 for an empty bucket). The bucket of a key is (hash & 0x7FFFFFFF) % table.length,
 * where hash comes from the MSession.hash* statics so that placement agrees with the database.
 * <p>
 * Like DVector, a key or value slot holds either a loaded object or, when that slot is null, a
 * persistent id in keyLoids/valueLoids. Scalar keys are held boxed. A set keeps each key as its
 * own value.
 * <p>
 * A transient Jod key has no loid to hash yet. It makes the table stale: lookups then scan the
 * entries, and the table is rebuilt once every key has a loid (in _vj_neighbors, or when the
 * table or links array is read).
 */
public class CppHashMap extends SCO implements Cloneable, Serializable {
    Object[] keys;
    long[] keyLoids;
    Object[] values;
    long[] valueLoids;
    int[] table;
    int[] links;
    int count;
    float loadFactor;
    boolean stale;
    transient TransSession session;

    public CppHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        if (loadFactor <= 0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Illegal Load: " + loadFactor);
        // The bucket count is a power of two, at least the 16 slots of an empty C++ table.
        int size = 16;
        // For example, an initialCapacity of 20 gives 32 buckets and 0 gives 16; entry capacity
        // starts equal to the bucket count.
        while (size < initialCapacity)
            size <<= 1;
        this.loadFactor = loadFactor;
        this.table = emptyTable(size);
        allocate(size);
    }

    public CppHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public CppHashMap() {
        this(16, 0.75f);
    }

    //----------------------------------------------------------------------------
    // Construction from the stored arrays: set form (keys, table, links) and map
    // form (keys, values, table, links)
    //----------------------------------------------------------------------------

    CppHashMap(byte[] k, int[] table, int[] links, TransSession s) {
        // The set constructors build the map form with no values, then copy each key into its own
        // value slot; checkTable has already run by then.
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(short[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(int[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(long[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(float[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(double[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(Handle[] k, int[] table, int[] links, TransSession s) {
        this(k, null, table, links, s);
        setForm();
    }

    CppHashMap(byte[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Byte(k[i]);
        checkTable();
    }

    CppHashMap(short[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Short(k[i]);
        checkTable();
    }

    CppHashMap(int[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Integer(k[i]);
        checkTable();
    }

    CppHashMap(long[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Long(k[i]);
        checkTable();
    }

    CppHashMap(float[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Float(k[i]);
        checkTable();
    }

    CppHashMap(double[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        for (int i = 0; i < k.length; i++)
            keys[i] = new Double(k[i]);
        checkTable();
    }

    CppHashMap(Handle[] k, Handle[] v, int[] table, int[] links, TransSession s) {
        this(k.length, v, table, links, s);
        // A null handle leaves loid 0, so that slot holds no key at all.
        for (int i = 0; i < k.length; i++)
            keyLoids[i] = (k[i] == null) ? 0L : k[i].asLong();
        checkTable();
    }

    private CppHashMap(int n, Handle[] v, int[] table, int[] links, TransSession s) {
        this.loadFactor = 0.75f;
        this.session = s;
        this.count = n;
        allocate(n);
        if (v != null) {
            // Handles past n are ignored; missing ones leave loid 0, a null value.
            for (int i = 0; i < n && i < v.length; i++)
                valueLoids[i] = (v[i] == null) ? 0L : v[i].asLong();
        }
        // The stored table is copied, so later puts do not write into the caller's array.
        this.table = (table == null) ? null : (int[]) table.clone();
        // Link slots past the copied part keep -1, the end of a chain.
        if (links != null)
            System.arraycopy(links, 0, this.links, 0, Math.min(n, links.length));
        // Stored arrays that do not fit the keys are not trusted; checkTable() rebuilds them.
        this.stale = table == null || table.length == 0 || links == null || links.length < n;
    }

    /**
     * A set keeps each key as its own value, so internalPut and remove return non-null for a
     * present key.
     */
    private void setForm() {
        // Both the object and the loid are copied, since a handle key lives only in keyLoids.
        System.arraycopy(keys, 0, values, 0, count);
        System.arraycopy(keyLoids, 0, valueLoids, 0, count);
    }

    private void checkTable() {
        if (stale) {
            if (table == null || table.length == 0)
                table = emptyTable(16);
            rehash();
        }
    }

    //----------------------------------------------------------------------------
    // Map API
    //----------------------------------------------------------------------------

    /**
     * Returns an iterator over the keys, in entry order.
     */
    public CppHashMapIterator keys() {
        return new CppHashMapIterator() {
            int index = 0;

            public boolean hasNext() {
                // hasNext reads count without the lock. A remove during iteration moves the last
                // entry into the freed slot; if that slot is below index, the moved entry is not
                // returned.
                return index < count;
            }

            public Object next() {
                synchronized (CppHashMap.this) {
                    if (index >= count)
                        throw new NoSuchElementException();
                    // Going through key() loads a persistent key and caches it in its slot.
                    return key(index++);
                }
            }
        };
    }

    public synchronized int size() {
        return count;
    }

    public synchronized boolean isEmpty() {
        return count == 0;
    }

    public synchronized boolean containsKey(Object key) {
        return find(key) >= 0;
    }

    /**
     * Maps key to value and returns the previous value, or null if the key was absent. The
     * owner is marked dirty only when dirtyOwner is true (CppHashSet dirties its own owner).
     */
    public synchronized Object internalPut(Object key, Object value, boolean dirtyOwner) {
        if (dirtyOwner)
            _vj_dirty();
        int i = find(key);
        if (i >= 0) {
            // Read before the overwrite, so a persistent old value is loaded and returned.
            Object old = value(i);
            values[i] = value;
            // Cleared so that value(i) cannot load the old persistent value when the new value is
            // null.
            valueLoids[i] = 0L;
            return old;
        }
        // For example, 16 entries grow to 33, and a map read with no entries grows from 0 to 1.
        if (count == keys.length)
            allocate(2 * count + 1);
        i = count++;
        // keyLoids[i] needs no reset: new slots and slots freed by remove or clear are already 0.
        keys[i] = key;
        values[i] = value;
        links[i] = -1;
        // On a stale table the entry stays unlinked; the next rehash that succeeds links it.
        if (!stale) {
            if (hashable(key)) {
                int b = bucket(hash(key));
                links[i] = table[b];
                table[b] = i;
            } else {
                // A transient Jod key has no hash yet, so from here every lookup scans until a
                // rehash succeeds.
                stale = true;
            }
        }
        // For example, 16 buckets at 0.75 allow 12 entries; the 13th doubles the table to 32. With
        // a transient key present, rehash leaves the bigger table stale.
        if (count > table.length * loadFactor) {
            table = emptyTable(table.length * 2);
            rehash();
        }
        return null;
    }

    /**
     * Removes the entry for key and returns its value, or null if absent. The last entry is
     * moved into the freed slot, so the arrays stay dense.
     */
    public synchronized Object remove(Object key) {
        // The owner is marked dirty even when the key is absent.
        _vj_dirty();
        int i = find(key);
        if (i < 0)
            return null;
        Object old = value(i);
        // unlink i: whatever pointed to it now points to its successor
        relink(i, links[i]);
        // count drops only after the unlink above, so relink also reached the last entry, whose
        // link may have pointed to i.
        int last = --count;
        if (i != last) {
            keys[i] = keys[last];
            keyLoids[i] = keyLoids[last];
            values[i] = values[last];
            valueLoids[i] = valueLoids[last];
            // The moved entry keeps its successor, and relink(last, i) redirects whatever pointed
            // to last; count already excludes last, so its own old link is left alone.
            links[i] = links[last];
            relink(last, i);
        }
        // Clearing the vacated slot drops the references and leaves loid 0 for the next put.
        keys[last] = null;
        values[last] = null;
        keyLoids[last] = 0L;
        valueLoids[last] = 0L;
        links[last] = -1;
        return old;
    }

    public synchronized void clear() {
        _vj_dirty();
        for (int i = 0; i < count; i++) {
            keys[i] = null;
            values[i] = null;
            keyLoids[i] = 0L;
            valueLoids[i] = 0L;
            links[i] = -1;
        }
        count = 0;
        // The bucket count is kept; with no keys the empty table is current, so stale is reset.
        table = emptyTable(table.length);
        stale = false;
    }

    /**
     * Returns a copy that shares the keys and values but not the arrays.
     */
    public synchronized Object clone() {
        try {
            // super.clone copies only the fields, so without the array clones both maps would
            // write into the same arrays; session stays shared.
            CppHashMap m = (CppHashMap) super.clone();
            m.keys = (Object[]) keys.clone();
            m.keyLoids = (long[]) keyLoids.clone();
            m.values = (Object[]) values.clone();
            m.valueLoids = (long[]) valueLoids.clone();
            m.table = (int[]) table.clone();
            m.links = (int[]) links.clone();
            return m;
        } catch (CloneNotSupportedException cantHappen) {
            throw new InternalError();
        }
    }

    //----------------------------------------------------------------------------
    // Internals
    //----------------------------------------------------------------------------

    private static int[] emptyTable(int size) {
        int[] t = new int[size];
        // Every bucket starts at -1, the empty-chain mark, since 0 is a valid entry index.
        for (int i = 0; i < size; i++)
            t[i] = -1;
        return t;
    }

    /**
     * Grows (or creates) the five parallel entry arrays to the given capacity.
     */
    private void allocate(int capacity) {
        Object[] k = new Object[capacity];
        long[] kl = new long[capacity];
        Object[] v = new Object[capacity];
        long[] vl = new long[capacity];
        int[] l = new int[capacity];
        // Unused link slots hold -1 too, the end of a chain.
        for (int i = 0; i < capacity; i++)
            l[i] = -1;
        // keys is null only on the first call; later calls keep the first count entries, so
        // capacity must not be below count.
        if (keys != null) {
            System.arraycopy(keys, 0, k, 0, count);
            System.arraycopy(keyLoids, 0, kl, 0, count);
            System.arraycopy(values, 0, v, 0, count);
            System.arraycopy(valueLoids, 0, vl, 0, count);
            System.arraycopy(links, 0, l, 0, count);
        }
        keys = k;
        keyLoids = kl;
        values = v;
        valueLoids = vl;
        links = l;
    }

    /**
     * Native hash of a key, the same as the database side computes. Jod keys hash by loid.
     */
    private static int hash(Object key) {
        if (key instanceof Byte)
            return MSession.hashByte(((Byte) key).byteValue());
        if (key instanceof Short)
            return MSession.hashShort(((Short) key).shortValue());
        if (key instanceof Integer)
            return MSession.hashInt(((Integer) key).intValue());
        if (key instanceof Long)
            return MSession.hashLong(((Long) key).longValue());
        if (key instanceof Float)
            return MSession.hashFloat(((Float) key).floatValue());
        if (key instanceof Double)
            return MSession.hashDouble(((Double) key).doubleValue());
        if (key instanceof String)
            return MSession.hashString((String) key);
        // Callers check hashable first, so a Jod reaching here has a nonzero loid.
        if (key instanceof Jod)
            return MSession.hashLoid(((Jod) key)._vj_getOid());
        return key.hashCode();
    }

    private static boolean hashable(Object key) {
        return !(key instanceof Jod) || ((Jod) key)._vj_getOid() != 0L;
    }

    private int bucket(int hash) {
        // Masking the sign bit keeps the bucket non-negative; for example a hash of -1 becomes
        // 0x7FFFFFFF, which lands in bucket 15 of 16.
        return (hash & 0x7FFFFFFF) % table.length;
    }

    private int hashAt(int i) {
        // A key held only by loid is hashed without loading it, into the same bucket hash() gives
        // the loaded Jod.
        return (keyLoids[i] != 0L) ? MSession.hashLoid(keyLoids[i]) : hash(keys[i]);
    }

    /**
     * Rebuilds table and links from the keys with the current table size. It leaves the map
     * stale while some key is a transient Jod.
     */
    private void rehash() {
        for (int i = 0; i < count; i++) {
            // Checked before the table is cleared, so one transient key returns with the table
            // unchanged.
            if (keyLoids[i] == 0L && !hashable(keys[i])) {
                stale = true;
                return;
            }
        }
        for (int b = 0; b < table.length; b++)
            table[b] = -1;
        for (int i = 0; i < count; i++) {
            // Each entry goes to the head of its chain; for example entries 2 and 5 in one bucket
            // give table[b] = 5 and links[5] = 2.
            int b = bucket(hashAt(i));
            links[i] = table[b];
            table[b] = i;
        }
        stale = false;
    }

    /**
     * Makes every table or links slot that points to entry from point to to.
     */
    private void relink(int from, int to) {
        // Both scans are linear in the bucket count plus count, so each remove costs that much.
        for (int b = 0; b < table.length; b++)
            if (table[b] == from)
                table[b] = to;
        for (int i = 0; i < count; i++)
            if (links[i] == from)
                links[i] = to;
    }

    /**
     * Returns the index of the entry for key, or -1. A transient Jod key, or a stale table,
     * means a scan of all entries.
     */
    private int find(Object key) {
        // A null key is never stored; asking for one throws NullPointerException.
        if (key == null)
            throw new NullPointerException();
        // A stale table misses unlinked entries, and a transient key has no bucket, so both cases
        // scan every entry.
        if (stale || !hashable(key)) {
            for (int i = 0; i < count; i++)
                if (sameKey(i, key))
                    return i;
            return -1;
        }
        for (int i = table[bucket(hash(key))]; i != -1; i = links[i])
            if (sameKey(i, key))
                return i;
        return -1;
    }

    /**
     * Jods match by identity or loid, without loading the stored key; other keys by equals.
     */
    private boolean sameKey(int i, Object key) {
        Object k = keys[i];
        if (k == key)
            return true;
        // A transient Jod has loid 0 and so matches only by identity; a key held only by loid
        // matches a Jod with that loid.
        if (key instanceof Jod) {
            long oid = ((Jod) key)._vj_getOid();
            return oid != 0L && keyLoids[i] == oid;
        }
        // A null slot here is a key held only by loid, which a non-Jod key never equals.
        return k != null && key.equals(k);
    }

    /**
     * Lazily loads a persistent key and caches it, as DVector._elementAt does.
     */
    final Object key(int i) {
        Object k = keys[i];
        // A null slot with loid 0 is a null key and stays null.
        if (k == null && keyLoids[i] != 0L) {
            // session is set by the stored-array constructors or by _vj_neighbors, the only places
            // that create loid slots.
            k = session.loidToJod(keyLoids[i]);
            keys[i] = k;
        }
        return k;
    }

    final Object value(int i) {
        Object v = values[i];
        if (v == null && valueLoids[i] != 0L) {
            v = session.loidToJod(valueLoids[i]);
            values[i] = v;
        }
        return v;
    }

    private Handle[] toHandles(Object[] objs, long[] loids) {
        Handle[] ret = new Handle[count];
        for (int i = 0; i < count; i++) {
            long loid = loids[i];
            // A loaded Jod without a stored loid gives its own loid; a transient Jod or a null
            // slot becomes emptyHandle().
            if (loid == 0L && objs[i] instanceof Jod)
                loid = ((Jod) objs[i])._vj_getOid();
            ret[i] = (loid != 0L) ? session.loidToHandle(loid) : session.emptyHandle();
        }
        return ret;
    }

    /**
     * Loads the persistent keys and values before writing, so the stream holds objects rather
     * than loids (the session is not serialized).
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // A deserialized map has no session, but then every slot already holds its object, so
        // nothing needs loading.
        for (int i = 0; i < count; i++) {
            key(i);
            value(i);
        }
        s.defaultWriteObject();
    }

    //----------------------------------------------------------------------------
    // The stored arrays, read by JfvUtilities and CppHashSet when the owner is
    // pickled. Keys of a scalar type are unboxed; each array has count entries.
    //----------------------------------------------------------------------------

    synchronized int[] getTableArray() {
        // Rebuilt first so the stored table and links agree with the entries; if a key is still a
        // transient Jod, rehash keeps the map stale and the table is returned as it is.
        if (stale)
            rehash();
        return (int[]) table.clone();
    }

    synchronized int[] getLinksArray() {
        if (stale)
            rehash();
        int[] ret = new int[count];
        // Trimmed to count, because the links array may be longer than the entries.
        System.arraycopy(links, 0, ret, 0, count);
        return ret;
    }

    synchronized byte[] getByteKeysArray() {
        byte[] ret = new byte[count];
        // Every key must be a Byte here, as with the other scalar getters; a key of any other type
        // throws ClassCastException.
        for (int i = 0; i < count; i++)
            ret[i] = ((Byte) keys[i]).byteValue();
        return ret;
    }

    synchronized short[] getShortKeysArray() {
        short[] ret = new short[count];
        for (int i = 0; i < count; i++)
            ret[i] = ((Short) keys[i]).shortValue();
        return ret;
    }

    synchronized int[] getIntegerKeysArray() {
        int[] ret = new int[count];
        for (int i = 0; i < count; i++)
            ret[i] = ((Integer) keys[i]).intValue();
        return ret;
    }

    synchronized long[] getLongKeysArray() {
        long[] ret = new long[count];
        for (int i = 0; i < count; i++)
            ret[i] = ((Long) keys[i]).longValue();
        return ret;
    }

    synchronized float[] getFloatKeysArray() {
        float[] ret = new float[count];
        for (int i = 0; i < count; i++)
            ret[i] = ((Float) keys[i]).floatValue();
        return ret;
    }

    synchronized double[] getDoubleKeysArray() {
        double[] ret = new double[count];
        for (int i = 0; i < count; i++)
            ret[i] = ((Double) keys[i]).doubleValue();
        return ret;
    }

    synchronized Handle[] getPObjectKeysArray() {
        return toHandles(keys, keyLoids);
    }

    synchronized Handle[] getPVirtualKeysArray() {
        return toHandles(keys, keyLoids);
    }

    synchronized Handle[] getValuesArray() {
        return toHandles(values, valueLoids);
    }

    //*** Bralevo Jod tie in stuff ***/

    public static void _vj_neighbors(CppHashMap map, Jod owner,
                                     TransSession session, JodList neighbors) {
        if (map == null) {
            return;
        }
        synchronized (map) {
            // An existing session is kept; the given one only fills a map that has none.
            if (map.session == null) {
                map.session = session;
            }
            for (int i = 0; i < map.count; i++) {
                // Jod keys and values are kept by loid; the slots are cleared so that they
                // load lazily again.
                Object k = map.keys[i];
                if (k instanceof Jod) {
                    session.addNeighbor(owner, k, neighbors);
                    map.keyLoids[i] = ((Jod) k)._vj_getOid();
                    map.keys[i] = null;
                }
                Object v = map.values[i];
                if (v instanceof Jod) {
                    session.addNeighbor(owner, v, neighbors);
                    map.valueLoids[i] = ((Jod) v)._vj_getOid();
                    map.values[i] = null;
                }
            }
            // The former transient keys have loids now, so the table can be built.
            if (map.stale) {
                map.rehash();
            }
        }
    }
}
