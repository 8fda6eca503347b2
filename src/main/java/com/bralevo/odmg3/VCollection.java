/*
 * Base for persistent collections: the live contents sit in a transient backing Collection, while
 * the stored form is a loid array for persistent elements plus a serialized byte array. That array
 * holds the implementation class name, per-element type names and the non-persistent values.
 * _vj_neighbors builds loids, serial and hashCodes from the live collection; _vj_pickle writes and
 * clears loids and serial; _vj_unpickle reads them back and nulls the backing collection;
 * get_internalCollection rebuilds the collection from them on first access. Every Collection
 * method loads the contents first, and each mutating one marks the object dirty before it changes
 * anything. Most methods lock this; removeAll and retainAll lock both collections in a fixed
 * order.
 */
package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.internal.tracked.TrackedIterator;
import com.bralevo.logging.Log;
import com.bralevo.logging.LogFactory;
import com.bralevo.odmg.QueryInvalidException;
import com.bralevo.trans.CapableWithHash;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VEnumeration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public abstract class VCollection extends CapableWithHash implements DCollection, Serializable, Cloneable {
    /**
     * Null after unpickling or invalidation until get_internalCollection rebuilds it.
     */
    protected transient Collection internalCollection;
    transient Class implementationType;
    /**
     * One entry per element position; positions holding non-persistent values keep 0.
     */
    transient long[] loids;
    transient long oid;
    /**
     * Serialized Object[3]: [0] the collection class name; [1] per-element type names (null
     * entries for non-persistent values, or a null array when empty); [2] the non-persistent
     * values (null when there are none).
     */
    transient byte[] serial;
    /**
     * Only set elements that are CapableWithHash get a value here; other entries stay 0.
     */
    transient int[] hashCodes;
    private static final long serialVersionUID = 3441547608121108904L;
    /**
     * Taken first when both identity hashes are equal, so two threads locking the same pair in
     * opposite roles cannot deadlock.
     */
    private static final Object TIE_LOCK = new Object();

    public VCollection() {
    }

    public VCollection(Class clazz, Collection collection) {
        try {
            // Instantiation failures become a RuntimeException with no cause or message.
            this.internalCollection = (Collection) clazz.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException();
        } catch (InstantiationException e) {
            throw new RuntimeException();
        }
        if (collection != null) {
            // The source is copied while its monitor is held.
            synchronized (collection) {
                this.internalCollection.addAll(collection);
            }
        }
    }

    public VCollection(Handle handle) {
        super(handle);
    }

    @Override // java.util.Collection
    public synchronized int size() {
        get_internalCollection();
        return this.internalCollection != null ? this.internalCollection.size() : 0;
    }

    @Override // java.util.Collection
    public synchronized boolean isEmpty() {
        get_internalCollection();
        return this.internalCollection != null ? this.internalCollection.isEmpty() : true;
    }

    @Override // java.util.Collection
    public synchronized boolean add(Object obj) {
        if (!this._vj_isDirty) {
            // The _vj_isDirty check avoids calling _vj_dirty again on an object that is already
            // dirty.
            _vj_dirty();
        }
        get_internalCollection();
        return this.internalCollection.add(obj);
    }

    @Override // java.util.Collection
    public synchronized boolean remove(Object obj) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        return this.internalCollection.remove(obj);
    }

    @Override // java.util.Collection
    public synchronized boolean contains(Object obj) {
        get_internalCollection();
        return this.internalCollection.contains(obj);
    }

    @Override // java.util.Collection
    public synchronized Iterator iterator() {
        get_internalCollection();
        // Wraps the backing iterator in a TrackedIterator that has this collection as its owner.
        return new TrackedIterator(this.internalCollection.iterator(), this);
    }

    @Override // java.util.Collection
    public synchronized boolean containsAll(Collection collection) {
        get_internalCollection();
        // Only this collection's monitor is held; the argument is not locked.
        return this.internalCollection.containsAll(collection);
    }

    @Override // java.util.Collection
    public synchronized boolean addAll(Collection collection) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        return this.internalCollection.addAll(collection);
    }

    @Override // java.util.Collection
    public boolean removeAll(Collection collection) {
        return removeOrRetainAll(collection, false);
    }

    @Override // java.util.Collection
    public boolean retainAll(Collection collection) {
        return removeOrRetainAll(collection, true);
    }

    /**
     * Locks this and the argument collection in identity hash order, so the order is the same in
     * every thread, then removes or keeps the elements found in the argument.
     */
    private boolean removeOrRetainAll(Collection collection, boolean retain) {
        // Example: identity hashes 10 for this and 20 for the argument lock this, then the
        // argument. A thread calling the argument's removeAll(this) locks in the same order. When
        // collection is this, both monitors are the same and Java locks are reentrant.
        int thisHash = System.identityHashCode(this);
        int otherHash = System.identityHashCode(collection);
        Object first = thisHash <= otherHash ? this : collection;
        Object second = first == this ? collection : this;
        synchronized (thisHash == otherHash ? TIE_LOCK : first) {
            synchronized (first) {
                synchronized (second) {
                    // The object is marked dirty even when nothing ends up removed.
                    if (!this._vj_isDirty) {
                        _vj_dirty();
                    }
                    get_internalCollection();
                    return retain ? this.internalCollection.retainAll(collection)
                            : this.internalCollection.removeAll(collection);
                }
            }
        }
    }

    @Override // java.util.Collection
    public synchronized void clear() {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        get_internalCollection();
        this.internalCollection.clear();
    }

    @Override // java.util.Collection
    public synchronized Object[] toArray() {
        get_internalCollection();
        Object[] array = this.internalCollection.toArray();
        for (int i = 0; i < array.length; i++) {
            // Each returned element is passed to checkIfJodIsHollowDeleted before the array goes
            // back to the caller.
            TransSession.checkIfJodIsHollowDeleted(array[i]);
        }
        return array;
    }

    @Override // java.util.Collection
    public synchronized Object[] toArray(Object[] arr) {
        get_internalCollection();
        Object[] array = this.internalCollection.toArray(arr);
        // The loop covers the whole returned array, including slots past the collection size when
        // arr is larger.
        for (int i = 0; i < array.length; i++) {
            TransSession.checkIfJodIsHollowDeleted(array[i]);
        }
        return array;
    }

    @Override // java.lang.Object
    public abstract Object clone();

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Only the oid travels in the stream from this class; subclasses such as SetOfObject write
        // and read the contents.
        _vj_setOid(objectInputStream.readLong());
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeLong(_vj_getOid());
    }

    protected VEnumeration internalQuery(String predicate, Object[] values) {
        // The query runs in the session's database with this collection as its target, and only
        // for a persistent collection.
        TransSession.checkIfJodIsPersistent(this);
        TransSession session = _vj_session();
        return session.transExecuteVQL(predicate, session.database(), values, this);
    }

    public Object internalGetElement(String predicate, Object[] values) throws QueryInvalidException {
        VEnumeration results = internalQuery(predicate, values);
        // Returns the first result, or null when there is none.
        return results.hasMoreElements() ? results.nextElement() : null;
    }

    public abstract Object selectElement(String predicate, Object[] values) throws QueryInvalidException;

    public abstract Iterator select(String predicate, Object[] values) throws QueryInvalidException;

    public abstract DCollection query(String predicate, Object[] values) throws QueryInvalidException;

    public abstract boolean existsElement(String predicate, Object[] values) throws QueryInvalidException;

    protected final Collection get_internalCollection() {
        // Stale state is refreshed from the store before any rebuild.
        if (!this._vj_isUptodate) {
            _vj_update();
        }
        // The contents are rebuilt only when there is no backing collection, so a loaded or
        // directly assigned one is reused.
        if (this.internalCollection == null) {
            boolean isSet = this instanceof DSet;
            TransSession session = _vj_session();
            // No loids means zero elements, whatever serial holds.
            int count = this.loids == null ? 0 : this.loids.length;
            // arrays follows the layout built by _vj_neighbors.
            Object[] arrays = (Object[]) Pickler.deserialize(this.serial);
            try {
                // Any failure to load or instantiate the stored class name becomes a
                // RuntimeException.
                this.implementationType = Class.forName((String) arrays[0]);
                this.internalCollection = (Collection) this.implementationType.newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException();
            } catch (IllegalAccessException e) {
                throw new RuntimeException();
            } catch (InstantiationException e) {
                throw new RuntimeException();
            }
            String[] typenames = (String[]) arrays[1];
            Object[] vsc = (Object[]) arrays[2];
            SetOfObject thisObject = isSet ? (SetOfObject) this : null;
            boolean danglingElementsRemoved = false;
            for (int i = 0; i < count; i++) {
                // A null type name marks a non-persistent value that was stored in vsc at the same
                // index.
                if (typenames[i] == null) {
                    this.internalCollection.add(vsc[i]);
                } else {
                    Jod jod = session.loidToJod(this.loids[i], typenames[i]);
                    if (isSet && (jod instanceof CapableWithHash)) {
                        // Restores the hash code recorded by _vj_neighbors before the element is
                        // added below.
                        thisObject.setHashcode((CapableWithHash) jod, i);
                    }
                    // With automatic removal enabled, a hollow-deleted element is left out and a
                    // warning is logged; otherwise it is added like any other element.
                    if (session.isAutomaticRemoveOfDanglingCollectionElements() && jod._vj_isHollowDeleted) {
                        danglingElementsRemoved = true;
                        Log transLog = LogFactory.getLog("bralevo.transparent");
                        if (transLog.isWarning()) {
                            transLog.warning("dangling reference to [" + TransSession.loidToString(this.loids[i]) + ":" + typenames[i] + "] was removed from [" + TransSession.getOidAsString(this) + ":" + getClass().getName() + "]");
                        }
                    } else {
                        this.internalCollection.add(jod);
                    }
                }
            }
            // The object is marked dirty only when something was dropped and the session asks for
            // it, so the shortened contents are then written back.
            if (danglingElementsRemoved && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
                _vj_dirty();
            }
        }
        return this.internalCollection;
    }

    public final void putfield_internalCollection(Collection collection) {
        if (!this._vj_isDirty) {
            _vj_dirty();
        }
        // Nulling serial and loids stops the stale stored form from being reused on the next
        // pickle.
        this.internalCollection = collection;
        this.serial = null;
        this.loids = null;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_pickle(Pickler pickler, Handle handle) {
        _vj_pickle_com_bralevo_odmg3_VCollection((VCollection_Pickler_Vj) pickler, handle);
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_unpickle(Pickler pickler, Handle handle) {
        _vj_unpickle_com_bralevo_odmg3_VCollection((VCollection_Pickler_Vj) pickler, handle);
    }

    public void _vj_pickle_com_bralevo_odmg3_VCollection(VCollection_Pickler_Vj gen, Handle handle) {
        // Writes the loids and serial built by _vj_neighbors and then clears them, so
        // _vj_neighbors must run before pickling.
        Pickler.put_loid_array(handle, gen.elements, this.loids);
        handle.put(gen.serial, this.serial);
        this.loids = null;
        this.serial = null;
    }

    public void _vj_unpickle_com_bralevo_odmg3_VCollection(VCollection_Pickler_Vj gen, Handle handle) {
        this.serial = Pickler.get_byte_array(handle, gen.serial);
        this.loids = Pickler.get_loid_array(handle, gen.elements);
        // Nulling the collection makes the next access rebuild it from the freshly read loids and
        // serial.
        this.internalCollection = null;
    }

    @Override // com.bralevo.trans.Capable, com.bralevo.trans.Jod
    public void _vj_neighbors(TransSession session, JodList list) {
        // An unloaded collection keeps the loids and serial it already has.
        if (this.internalCollection != null) {
            boolean isSet = this instanceof DSet;
            int count = this.internalCollection.size();
            String[] typenames = new String[count];
            Object[] vsc = new Object[count];
            Object[] arrays = new Object[3];
            this.loids = new long[count];
            this.hashCodes = new int[count];
            String collType = this.internalCollection.getClass().getName();
            arrays[0] = collType;
            // typenames is stored as null for an empty collection.
            arrays[1] = count != 0 ? typenames : null;
            Iterator iterator = this.internalCollection.iterator();
            boolean serialize = false;
            int i = 0;
            while (iterator.hasNext()) {
                Object this_object = iterator.next();
                // Example: contents [jodA, "x"] give loids [loid of jodA, 0], typenames [class of
                // jodA, null], vsc [null, "x"] and serialize true.
                if (this_object instanceof Jod) {
                    Jod jod = (Jod) this_object;
                    // Persistent elements are registered as neighbors of this object and stored by
                    // loid.
                    session.addNeighbor(this, jod, list);
                    Handle this_handle = TransSession.jodToHandle(jod);
                    this.loids[i] = this_handle.asLong();
                    typenames[i] = this_object.getClass().getName();
                    if (isSet && (this_object instanceof CapableWithHash)) {
                        this.hashCodes[i] = ((CapableWithHash) this_object).hashCode();
                    }
                } else {
                    vsc[i] = this_object;
                    serialize = true;
                }
                i++;
            }
            // vsc is stored only when at least one element was not a Jod.
            arrays[2] = serialize ? vsc : null;
            this.serial = Pickler.serialize(arrays);
        }
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_invalidate() {
        super._vj_invalidate();
        // Dropping the loaded contents forces get_internalCollection to reload them on the next
        // access.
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

    public static int _vj_flags_com_bralevo_odmg3_VCollection_internalCollection() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VCollection_implementationType() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VCollection_loids() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VCollection_oid() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VCollection_serial() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_odmg3_VCollection_hashCodes() {
        return 128;
    }

    @Override // com.bralevo.trans.Jod
    public void _vj_update_fully() {
        super._vj_update_fully();
    }

    public static boolean _vj_has_writeObject() {
        return true;
    }

    public static boolean _vj_has_serialVersionUID() {
        return true;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        get_internalCollection();
        // equals and hashCode delegate to the backing collection, so they follow its
        // implementation and need the contents loaded first.
        return this.internalCollection.equals(obj);
    }

    @Override // java.lang.Object
    public int hashCode() {
        get_internalCollection();
        return this.internalCollection.hashCode();
    }
}
