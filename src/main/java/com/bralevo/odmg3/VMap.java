package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.internal.tracked.TrackedCollection;
import com.bralevo.internal.tracked.TrackedEntrySet;
import com.bralevo.internal.tracked.TrackedSet;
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
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map stored in three parts. keys and values hold the persistent (Jod) keys and values. serial
 * holds the backing class name, per-index key and value type names and the non-Jod keys and
 * values. A null internalCollection means the contents have not been rebuilt yet.
 */
public abstract class VMap extends CapableWithHash implements DMap, Serializable, Cloneable {
    protected transient Map internalCollection;
    transient Class implementationType;
    /**
     * keys and values hold one loid per entry index. Slots with a non-Jod object hold 0.
     */
    transient long[] keys;
    transient long[] values;
    transient long oid;
    transient byte[] serial;
    transient int[] hashCodes;
    /**
     * Changing this value makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -2760454316519216434L;

    public VMap() {
    }

    public VMap(Class clazz, Map map) {
        try {
            // The class needs an accessible no-argument constructor. Failures become a
            // RuntimeException without a cause.
            this.internalCollection = (Map) clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException();
        } catch (InstantiationException e) {
            throw new RuntimeException();
        }
        if (map != null) {
            // The source is locked so it cannot change during the copy.
            synchronized (map) {
                this.internalCollection.putAll(map);
            }
        }
    }

    public VMap(Handle handle) {
        super(handle);
    }

    @Override // java.util.Map
    public synchronized int size() {
        // size and isEmpty tolerate a null backing map and report 0 and true. The other methods
        // do not.
        get_internalCollection();
        return this.internalCollection != null ? this.internalCollection.size() : 0;
    }

    @Override // java.util.Map
    public synchronized boolean isEmpty() {
        get_internalCollection();
        return this.internalCollection != null ? this.internalCollection.isEmpty() : true;
    }

    @Override // java.util.Map
    public synchronized boolean containsKey(Object key) {
        get_internalCollection();
        return this.internalCollection.containsKey(key);
    }

    @Override // java.util.Map
    public synchronized boolean containsValue(Object value) {
        get_internalCollection();
        return this.internalCollection.containsValue(value);
    }

    @Override // java.util.Map
    public synchronized Object get(Object key) {
        get_internalCollection();
        Object value = this.internalCollection.get(key);
        // The check runs on the value about to be returned, including a null for a missing key.
        TransSession.checkIfJodIsHollowDeleted(value);
        return value;
    }

    @Override // java.util.Map
    public synchronized Object put(Object key, Object value) {
        // Marks the object dirty before any change. The flag check avoids calling _vj_dirty on
        // every write.
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        Object old = this.internalCollection.put(key, value);
        // If the check throws, the put has already taken effect.
        TransSession.checkIfJodIsHollowDeleted(old);
        return old;
    }

    @Override // java.util.Map
    public synchronized Object remove(Object key) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        Object old = this.internalCollection.remove(key);
        TransSession.checkIfJodIsHollowDeleted(old);
        return old;
    }

    @Override // java.util.Map
    public synchronized void putAll(Map map) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        // Lock order is this, then the argument map.
        synchronized (map) {
            this.internalCollection.putAll(map);
        }
    }

    @Override // java.util.Map
    public synchronized void clear() {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        this.internalCollection.clear();
    }

    /**
     * The key, value and entry views wrap the live views of the backing map, so changes made
     * through them mark this map dirty.
     */
    @Override // java.util.Map
    public synchronized Set keySet() {
        get_internalCollection();
        return new TrackedSet(this.internalCollection.keySet(), this, true);
    }

    @Override // java.util.Map
    public synchronized Collection values() {
        get_internalCollection();
        return new TrackedCollection(this.internalCollection.values(), this, true);
    }

    @Override // java.util.Map
    public synchronized Set entrySet() {
        get_internalCollection();
        return new TrackedEntrySet(this.internalCollection.entrySet(), this, true);
    }

    @Override // java.lang.Object
    public abstract Object clone();

    /**
     * The serialized form of this class is only the oid; subclasses write the contents.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Reads exactly the one long that writeObject writes. The two must change together.
        _vj_setOid(objectInputStream.readLong());
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeLong(_vj_getOid());
    }

    /**
     * Rebuilds the contents lazily from keys, values and serial. Parallel arrays share one index:
     * keys[i], values[i], keyTypenames[i], valueTypenames[i], vsk[i], vsv[i], hashCodes[i].
     */
    protected final Map get_internalCollection() {
        // Brings the persistent state up to date first, so keys, values and serial are current.
        if (!this._vj_isUptodate) {
            _vj_update();
        }
        if (this.internalCollection == null) {
            boolean isMapOfObject = this instanceof MapOfObject;
            TransSession session = _vj_session();
            // A null keys means zero entries, and the loop below is skipped.
            int count = this.keys == null ? 0 : this.keys.length;
            // serial must describe the same entries as keys and values. The loop below indexes the
            // name arrays up to keys.length.
            Object[] arrays = (Object[]) Pickler.deserialize(this.serial);
            try {
                // Layout: [0] is the backing class name, [1] and [2] the key and value type names
                // (null when empty), [3] and [4] the non-Jod keys and values (null when every key,
                // or every value, is a Jod).
                this.implementationType = Class.forName((String) arrays[0]);
                this.internalCollection = (Map) this.implementationType.newInstance();
            } catch (ClassNotFoundException e) {
                // As in the constructor, the cause is dropped.
                throw new RuntimeException();
            } catch (IllegalAccessException e) {
                throw new RuntimeException();
            } catch (InstantiationException e) {
                throw new RuntimeException();
            }
            String[] keyTypenames = (String[]) arrays[1];
            String[] valueTypenames = (String[]) arrays[2];
            Object[] vsk = (Object[]) arrays[3];
            Object[] vsv = (Object[]) arrays[4];
            MapOfObject thisObject = isMapOfObject ? (MapOfObject) this : null;
            boolean danglingElementsRemoved = false;
            for (int i = 0; i < count; i++) {
                // A null type name marks a plain key or value held in vsk or vsv at the same index.
                Object key = keyTypenames[i] == null ? vsk[i] : session.loidToJod(this.keys[i], keyTypenames[i]);
                Object value = valueTypenames[i] == null ? vsv[i] : session.loidToJod(this.values[i], valueTypenames[i]);
                // The hash code is restored before the put, so hash-based maps see the same hash
                // as when the map was written.
                if (isMapOfObject && (key instanceof CapableWithHash)) {
                    thisObject.setHashcode((CapableWithHash) key, i);
                }
                // Entries with a hollow deleted key or value are dropped only when the session
                // enables it, and a warning is logged.
                if (session.isAutomaticRemoveOfDanglingCollectionElements()
                        && (isDangling(key, this.keys[i], keyTypenames[i]) || isDangling(value, this.values[i], valueTypenames[i]))) {
                    danglingElementsRemoved = true;
                } else {
                    // Entries go in the stored order, which was the iteration order of the map
                    // when it was written.
                    this.internalCollection.put(key, value);
                }
            }
            // Without this session option, the dropped dangling entries do not mark the object
            // dirty.
            if (danglingElementsRemoved && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
                _vj_dirty();
            }
        }
        return this.internalCollection;
    }

    /**
     * Reports whether a rebuilt key or value is a hollow deleted Jod, logging a warning if so.
     */
    private boolean isDangling(Object obj, long loid, String typename) {
        // Only a Jod can be dangling. Plain objects and null always return false.
        if (!(obj instanceof Jod) || !((Jod) obj)._vj_isHollowDeleted) {
            return false;
        }
        Log transLog = LogFactory.getLog("bralevo.transparent");
        // The message is built only when warnings are enabled.
        if (transLog.isWarning()) {
            transLog.warning("dangling reference to [" + TransSession.loidToString(loid) + ":" + typename + "] was removed from [" + TransSession.getOidAsString(this) + ":" + getClass().getName() + "]");
        }
        return true;
    }

    /**
     * Replaces the contents. The old keys, values and serial are discarded so the next neighbor
     * pass regenerates them from the new map.
     */
    public final void putfield_internalCollection(Map map) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        // The given map is used directly, not copied. Changes made through the caller's own
        // reference bypass _vj_dirty.
        this.internalCollection = map;
        this.serial = null;
        this.keys = null;
        this.values = null;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_pickle(Pickler pickler, Handle handle) {
        // The pickler must be a VMap_Pickler_Vj, or the cast throws ClassCastException.
        _vj_pickle_com_bralevo_odmg3_VMap((VMap_Pickler_Vj) pickler, handle);
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_unpickle(Pickler pickler, Handle handle) {
        _vj_unpickle_com_bralevo_odmg3_VMap((VMap_Pickler_Vj) pickler, handle);
    }

    public void _vj_pickle_com_bralevo_odmg3_VMap(VMap_Pickler_Vj gen, Handle handle) {
        // Depends on _vj_neighbors having filled keys, values and serial. All are released once
        // written.
        Pickler.put_loid_array(handle, gen.keys, this.keys);
        Pickler.put_loid_array(handle, gen.values, this.values);
        handle.put(gen.serial, this.serial);
        this.keys = null;
        this.values = null;
        this.serial = null;
    }

    public void _vj_unpickle_com_bralevo_odmg3_VMap(VMap_Pickler_Vj gen, Handle handle) {
        this.serial = Pickler.get_byte_array(handle, gen.serial);
        this.keys = Pickler.get_loid_array(handle, gen.keys);
        this.values = Pickler.get_loid_array(handle, gen.values);
        // Forces get_internalCollection to rebuild from the freshly read data.
        this.internalCollection = null;
    }

    @Override // com.bralevo.trans.Capable, com.bralevo.trans.Jod
    public void _vj_neighbors(TransSession session, JodList list) {
        // When the contents were never loaded, the unpickled keys, values and serial stay as they
        // are and are written back unchanged.
        if (this.internalCollection != null) {
            boolean isMapOfObject = this instanceof MapOfObject;
            // The arrays are sized from size() while i follows the entry iterator, so the two must
            // agree.
            int count = this.internalCollection.size();
            String[] keyTypenames = new String[count];
            String[] valueTypenames = new String[count];
            Object[] vsk = new Object[count];
            Object[] vsv = new Object[count];
            Object[] arrays = new Object[5];
            // Fresh arrays are made on every pass. Slots for non-Jod objects keep loid 0 and hash
            // code 0.
            this.keys = new long[count];
            this.values = new long[count];
            this.hashCodes = new int[count];
            // The class name is stored so the rebuild recreates the same map class. That class
            // needs an accessible no-argument constructor.
            arrays[0] = this.internalCollection.getClass().getName();
            // An empty map stores null type names. That is consistent because its keys array has
            // length 0.
            arrays[1] = count != 0 ? keyTypenames : null;
            arrays[2] = count != 0 ? valueTypenames : null;
            Iterator iterator = this.internalCollection.entrySet().iterator();
            boolean serializeKeys = false;
            boolean serializeValues = false;
            int i = 0;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object key = entry.getKey();
                if (neighbor(session, list, key, i, this.keys, keyTypenames, vsk)) {
                    serializeKeys = true;
                } else if (isMapOfObject && (key instanceof CapableWithHash)) {
                    // Hash codes are filled only for MapOfObject keys. Other maps keep zeros.
                    this.hashCodes[i] = ((CapableWithHash) key).hashCode();
                }
                if (neighbor(session, list, entry.getValue(), i, this.values, valueTypenames, vsv)) {
                    serializeValues = true;
                }
                i++;
            }
            // Keys and values are serialized only when at least one of them is not a Jod.
            arrays[3] = serializeKeys ? vsk : null;
            arrays[4] = serializeValues ? vsv : null;
            this.serial = Pickler.serialize(arrays);
        }
    }

    /**
     * Stores one key or value at index i. A Jod becomes a neighbor and its loid and type name are
     * recorded; any other object goes into vsc, and true is returned. Slots holding non-Jod
     * objects keep loid 0 and a null type name.
     */
    private boolean neighbor(TransSession session, JodList list, Object obj, int i, long[] loids, String[] typenames, Object[] vsc) {
        if (obj instanceof Jod) {
            session.addNeighbor(this, (Jod) obj, list);
            // The loid comes from the Jod's handle. The class name recorded below is what
            // loidToJod receives on rebuild.
            loids[i] = TransSession.jodToHandle((Jod) obj).asLong();
            typenames[i] = obj.getClass().getName();
            return false;
        }
        vsc[i] = obj;
        return true;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_invalidate() {
        super._vj_invalidate();
        // Drops the loaded contents; the next access rebuilds them.
        this.internalCollection = null;
    }

    @Override // com.bralevo.trans.Jod
    public long _vj_getOid() {
        return this.oid;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_setOid(long loid) {
        this.oid = loid;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_internalCollection() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_implementationType() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_keys() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_values() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_oid() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_serial() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VMap_hashCodes() {
        return 128;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_update_fully() {
        super._vj_update_fully();
    }

    public static boolean _vj_has_writeObject() {
        // Both flags match the code above: writeObject and serialVersionUID are declared here.
        return true;
    }

    public static boolean _vj_has_serialVersionUID() {
        return true;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // Loads the contents and then delegates, so equality and hash follow the current entries.
        get_internalCollection();
        // Delegation makes a VMap equal to any Map with the same entries.
        return this.internalCollection.equals(obj);
    }

    @Override // java.lang.Object
    public int hashCode() {
        get_internalCollection();
        return this.internalCollection.hashCode();
    }
}
