/*
 * A persistent growable list built from two parallel arrays of equal length. objects holds fetched
 * references or transient values. loids holds the persistent id of an element not yet fetched, or
 * 0L. Readers call _vj_update and writers call _vj_dirty before touching the fields. _elementAt
 * turns a loid into an object on demand and caches the result. For storage, _vj_neighbors moves
 * each fetched Jod back into loids and serializes any other values. Pickling then writes count,
 * increment, serial and loids, and unpickling rebuilds the arrays, with an option to drop dangling
 * references. Plain Java serialization writes the resolved elements instead.
 */
package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.fund.HandleVector;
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
import java.util.NoSuchElementException;

/**
 * A simple persistent equivalent of java.util.Vector. VVector is implemented
 * as an array of collection elements. The collection elements are either
 * object references to fetched objects or persistent IDs to objects not
 * yet fetched.
 */

public class VVector extends CapableWithHash implements Cloneable, Serializable {

    /**
     * This counts the slots in use. Slots from count up to the capacity are kept null with a loid
     * of 0L.
     */
    transient int count;

    /**
     * This is the growth step. A value of 0 makes _ensureCapacity double the capacity instead.
     */
    transient int increment;

    /**
     * Each slot holds the persistent id of its element, or 0L when there is nothing to fetch. The
     * array always has the same length as objects.
     */
    protected transient long[] loids;

    /**
     * A null slot with a nonzero loid means the element is still unfetched. A null slot with a
     * loid of 0L is a real null.
     */
    protected transient Object[] objects;

    /**
     * oid is returned by _vj_getOid and set by _vj_setOid. It is carried through Java
     * serialization.
     */
    transient long oid;
    /**
     * _vj_neighbors fills serial with the bytes of the objects array when a slot holds a non-Jod
     * value. Pickling clears it again once it has been written.
     */
    transient byte[] serial;

    /**
     * This bit of _vj_flags is tested by copyInto to decide whether a group read is worth trying.
     */
    static final int PERSIST = 1;

    private static final long serialVersionUID = -7189702503611059138L;

    /**
     * With both initialCapacity and capacityIncrement at 0, the vector can still grow, because
     * _ensureCapacity raises the doubled 0 to the minimum required.
     */
    public VVector(int initialCapacity, int capacityIncrement) {
        increment = capacityIncrement;
        count = 0;
        loids = new long[initialCapacity];
        objects = new Object[initialCapacity];
    }

    public VVector(int initialCapacity) {
        this(initialCapacity,0);
    }

    public VVector() {
        this(10,0);
    }


    /**
     * The new slot's loid is already 0L, because slots past count are kept cleared, so the stored
     * object is never replaced by a fetch.
     */
    public synchronized void addElement(Object obj) {
        if (!_vj_isDirty) _vj_dirty();
        _ensureCapacity(count + 1);
        objects[count] = obj;
        count++;
    }

    /**
     * This returns the array length, not the number of elements.
     */
    public synchronized int capacity() {
        if (!_vj_isUptodate) _vj_update();
        return objects.length;
    }

    /**
     * Tests if the specified object is a component in this vector.
     */
    public boolean contains(Object elem) {
        return indexOf(elem) >= 0;
    }

    /**
     * Copies the components of this vector into the specified array.
     */
    public synchronized void copyInto(Object anArray[]) {
        int i, nullObjects, grpReadThreshold;
        boolean doGroupRead;
        if (!_vj_isUptodate) _vj_update();
        int persist = _vj_flags & PERSIST;
        if (persist == PERSIST) {
            nullObjects = 0;
            doGroupRead = false;
            /*  Group read the elements when at least half of the slots
                hold no fetched object. */

            grpReadThreshold = objects.length/2;
            // Counting stops as soon as the threshold is reached. For example, with length 10 the
            // threshold is 5 and the scan ends at the fifth null.
            for(i = 0; (i < objects.length) && (nullObjects < grpReadThreshold); i++) {
                if (objects[i] == null) nullObjects++;
            }
            // The nullObjects != 0 test matters for short arrays. With length 1 the threshold is
            // 0, the loop never runs and no group read is made.
            if ((nullObjects != 0) && (nullObjects >= grpReadThreshold)) doGroupRead = true;
            TransSession session = _vj_session();
            if (session != null) {
                if (size() > 0 && doGroupRead) {
                    // The whole loids array is converted, including the unused slots past count.
                    Handle[] handleArray = session.loidsToHandles(loids);
                    HandleVector handleVector = session.newHandleVector(handleArray);
                    // Unfetched elements are read in one batch on the session's database with its
                    // default lock mode, before the loop below fetches each slot.
                    session._groupReadObjects
                            (handleVector, session.database(), 0, session.defaultLockMode());
                }
            }
        }
        i = count;
        // Slots are copied from the last one down. anArray needs at least count slots, or the very
        // first write throws. Each _elementAt call fetches and caches any unfetched element.
        while (i-- > 0) {
            anArray[i] = _elementAt(i);
        }
    }

    public synchronized Object elementAt(int index) {
        if (!_vj_isUptodate) _vj_update();
        _checkBounds(index);
        return _elementAt(index);
    }

    public Enumeration elements() {
        if (!_vj_isUptodate) _vj_update();
        // The enumerator reads count live and never calls _vj_update again.
        return new VVectorEnumerator(this);
    }

    /**
     * Increases the capacity of this vector, if necessary, to ensure
     * that it can hold at least the number of components specified by
     * the minimum capacity argument.
     */
    public synchronized void ensureCapacity(int minCapacity) {
        if (!_vj_isUptodate) _vj_update();
        _ensureCapacity(minCapacity);
    }

    public synchronized Object firstElement() {
        if (!_vj_isUptodate) _vj_update();
        if (count == 0) throw new NoSuchElementException();
        return _elementAt(0);
    }

    /**
     * This method is not synchronized itself, but the overload it calls is. Returning early on an
     * empty vector avoids the bounds check rejecting start index 0.
     */
    public int indexOf(Object elem) {
        if (!_vj_isUptodate) _vj_update();
        if (count == 0) return -1;
        return indexOf(elem,0);
    }

    /**
     * Searches for the first occurence of the given argument, beginning
     * the search at index, and testing for equality using the equals
     * method.
     */
    public synchronized int indexOf(Object elem, int start_index) {
        int i;
        Object compare;

        if (!_vj_isUptodate) _vj_update();
        _checkBounds(start_index);
        // A null argument matches only a slot with neither an object nor a loid, so an unfetched
        // element never counts as null.
        if (elem == null) {
            for (i = start_index ; i < count ; i++) {
                if (objects[i] == null && loids[i] == 0)
                    return i;
            }
        } else {
            for (i = start_index ; i < count ; i++) {
                try {
                    compare = _elementAt(i);
                    if (elem.equals(compare)) return i;
                } catch (VException e) {
                    // Error 5006 is the case the unpickle code logs as a dangling reference. Such
                    // a slot is skipped here instead of stopping the search.
                    if (e.getErrno() == 5006) {
                        continue;
                    } else {
                        throw e;
                    }
                }
            }
        }
        return -1;
    }

    public synchronized void insertElementAt(Object object, int index) {
        int c;
        if (!_vj_isDirty) _vj_dirty();
        // An index equal to count is allowed and appends the element at the end.
        if (index > count) throw new ArrayIndexOutOfBoundsException(index+"");
        _ensureCapacity(count+1);
        // For example, with count 5 and index 2, c is 3, so slots 2 to 4 move to slots 3 to 5.
        c = count-index;
        System.arraycopy(objects,index,objects,index+1,c);
        System.arraycopy(loids,index,loids,index+1,c);
        objects[index] = object;
        // The loid is cleared so that the inserted object is not later replaced by a fetch.
        loids[index] = 0L;
        count++;
    }

    public synchronized boolean isEmpty() {
        if (!_vj_isUptodate) _vj_update();
        return count == 0;
    }

    public synchronized Object lastElement() {
        if (!_vj_isUptodate) _vj_update();
        if (count == 0) throw new NoSuchElementException();
        return _elementAt(count-1);
    }

    public synchronized int lastIndexOf(Object elem) {
        if (!_vj_isUptodate) _vj_update();
        if (count == 0) return -1;
        return lastIndexOf(elem,count-1);
    }

    public synchronized int lastIndexOf(Object elem, int start_index) {
        int i;
        Object compare;

        if (!_vj_isUptodate) _vj_update();
        // start_index must be below count, or ArrayIndexOutOfBoundsException is thrown.
        _checkBounds(start_index);
        if (elem == null) {
            for (i = start_index ; i >= 0 ; i--) {
                if (objects[i] == null && loids[i] == 0)
                    return i;
            }
        } else {
            for (i = start_index ; i >= 0 ; i--) {
                try {
                    compare = _elementAt(i);
                    if (elem.equals(compare))
                        return i;} catch (VException e) {
                    if (e.getErrno() == 5006) {
                        continue;
                    } else {
                        throw e;
                    }
                }
            }
        }
        return -1;
    }

    public synchronized void removeAllElements() {
        if (!_vj_isDirty) _vj_dirty();
        // The capacity is kept. The new arrays start with every slot null and 0L.
        int length = objects.length;
        count = 0;
        objects = new Object[length];
        loids = new long[length];
    }

    public synchronized boolean removeElement(Object obj) {
        int index;

        // The search may fetch elements to compare them. Only the first match is removed.
        index = indexOf(obj);
        if (index >= 0) {
            removeElementAt(index);
            return true;
        }
        return false;
    }

    public synchronized void removeElementAt(int index) {
        if (!_vj_isDirty) _vj_dirty();
        _checkBounds(index);
        // For example, with count 5 and index 1, c is 3, so slots 2 to 4 shift down to slots 1 to
        // 3 and slot 4 is then cleared.
        int c = count-index-1;
        Object[] objects = this.objects;
        long[] loids = this.loids;

        if (c > 0) {
            System.arraycopy(objects,index+1,objects,index,c);
            System.arraycopy(loids,index+1,loids,index,c);
        }
        count--;
        // Clearing the vacated tail slot keeps the rule that slots past count are empty.
        objects [count] = null;
        loids [count] = 0L;
    }

    public synchronized void setElementAt(Object obj, int index) {
        if (!_vj_isDirty) _vj_dirty();
        _checkBounds(index);
        objects[index] = obj;
        // Clearing the loid makes obj replace the persistent element. If obj is null, the slot
        // then counts as a real null.
        loids[index] = 0L;
    }

    public synchronized void setSize(int newSize) {
        if (!_vj_isDirty) _vj_dirty();
        _ensureCapacity(newSize);
        Object[] objects = this.objects;
        long[] loids = this.loids;
        int lim = objects.length;
        // When growing, the new slots are already empty. When shrinking, this clears every slot
        // from newSize up to the capacity.
        for (int i=newSize; i<lim; i++) {
            objects[i] = null;
            loids[i] = 0L;
        }
        count = newSize;
    }

    public synchronized int size() {
        if (!_vj_isUptodate) _vj_update();
        return count;
    }

    public synchronized String toString() {
        if (!_vj_isUptodate) _vj_update();
        // An empty vector gives a max of -1, the loop never runs, and the result is "[]".
        int max = count - 1;
        StringBuffer buf = new StringBuffer();
        Object k;

        buf.append("[");
        for (int i = 0; i <= max; i++) {
            // Printing fetches and caches every unfetched element.
            k = _elementAt(i);
            buf.append(k);
            if (i < max)
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }

    public synchronized void trimToSize() {
        if (!_vj_isDirty) _vj_dirty();
        // With count 0 this makes zero-length arrays. _ensureCapacity can still grow them later,
        // because it raises the doubled 0 to the minimum required.
        if (count < objects.length) {
            Object[] new_objects = new Object[count];
            long[] new_loids = new long[count];
            System.arraycopy(objects,0,new_objects,0,count);
            System.arraycopy(loids,0,new_loids,0,count);
            objects = new_objects;
            loids = new_loids;
        }
    }

    public synchronized Object clone() {
        if (!_vj_isUptodate) _vj_update();
        try {
            // Both arrays are swapped for copies, so changing the clone's slots leaves this vector
            // alone. The elements themselves are still shared between the two.
            VVector vector = (VVector)super.clone();
            int length = objects.length;

            Object[] new_objects = new Object[length];
            long[] new_loids = new long[length];
            System.arraycopy(objects,0,new_objects,0,length);
            System.arraycopy(loids,0,new_loids,0,length);
            vector.objects = new_objects;
            vector.loids = new_loids;
            return vector;
        } catch (CloneNotSupportedException e) {
            // should never happen since VVector is cloneable
            throw new InternalError();
        }
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {

        // Fields are read in the order writeObject wrote them: count, capacity, increment, oid,
        // then count objects.
        int count = stream.readInt();
        int capacity = stream.readInt();
        int increment = stream.readInt();
        long oid = stream.readLong();

        Object[] objects = new Object[capacity];

        for(int i=0; i<count; i++) objects[i] = stream.readObject();

        this.increment = increment;
        this.count = count;
        this.objects = objects;
        this.oid = oid;
        // The elements arrive already resolved, so every loid is 0L and nothing is fetched lazily
        // afterward.
        this.loids = new long[capacity];
    }


    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Every element is resolved before it is written, so serializing fetches all of them. The
        // loids are never written.
        if (!_vj_isUptodate) _vj_update();
        stream.writeInt(count);
        stream.writeInt(objects.length);
        stream.writeInt(increment);
        stream.writeLong(oid);
        for(int i=0; i<count; i++) {
            Object object = _elementAt(i);
            stream.writeObject(object);
        }
    }

    private void _checkBounds(int index) {
        // Valid indexes run from 0 to count minus 1, so an empty vector rejects every index.
        if ((index < 0) || (index >= count))
            throw new ArrayIndexOutOfBoundsException(index+"");
    }

    private void _ensureCapacity(int min_capacity) {
        int capacity = objects.length;
        // For example, length 10 with increment 0 and a minimum of 11 grows to 20. Length 10 with
        // increment 3 and a minimum of 20 goes to 13, then is raised to 20.
        if (capacity >= min_capacity) return;
        if (increment == 0) {
            capacity *= 2;
        } else {
            capacity += increment;
        }
        if (capacity < min_capacity) capacity = min_capacity;
        Object[] new_objects = new Object[capacity];
        long[] new_loids = new long[capacity];
        // Only the count used slots are copied, so the new tail stays null and 0L.
        if (count > 0) {
            System.arraycopy(objects,0,new_objects,0,count);
            System.arraycopy(loids,0,new_loids,0,count);
        }
        objects = new_objects;
        loids = new_loids;
    }

    /**
     * Returns the element at the specified index. The _elementAt
     * method does not execute the _vj_update but expects this
     * is done by the calling method. See the firstElement method above.
     */
    protected final Object _elementAt(int index) {
        Object object = objects[index];
        if (object == null) {
            long loid = loids[index];
            if (loid != 0L) {
                // The fetched object is cached, so later calls skip the session. The loid is left
                // in place.
                object = _vj_session().loidToJod(loid);
                objects[index] = object;
            }
        }
        return object;
    }

    /*auto-generated VJ persistence code below...*/
    public VVector(Handle hand) {
        super(hand);
    }

    /**
     * Pickle the instance using the pickler.
     */
    public void _vj_pickle(Pickler pickler, Handle hand) {
        // The pickler must be a VVector_Pickler_Vj, or the cast throws ClassCastException.
        this._vj_pickle_com_bralevo_util_VVector(
                ((VVector_Pickler_Vj)pickler), hand);
    }

    /**
     * Unpickle the instance using the pickler.
     */
    public void _vj_unpickle(Pickler pickler, Handle hand) {
        this._vj_unpickle_com_bralevo_util_VVector(
                ((VVector_Pickler_Vj)pickler), hand);
    }

    protected final void _vj_pickle_com_bralevo_util_VVector(
                                VVector_Pickler_Vj pickler,
                                Handle handle) {
        // The superclass state is written first, and unpickling reads it first too.
        this._vj_pickle_com_bralevo_trans_CapableWithHash(pickler,handle);
        handle.put(pickler.count,count);
        handle.put(pickler.increment,increment);
        handle.put(pickler.serial,serial);
        // These loids were filled by _vj_neighbors from the fetched Jod elements.
        Pickler.put_loid_array(handle,pickler.elements,loids);
        // Once written, the serialized bytes are dropped so they are not kept in memory.
        serial = null;
    }

    protected final void _vj_unpickle_com_bralevo_util_VVector(VVector_Pickler_Vj pickler,
                                  Handle handle) {
        this._vj_unpickle_com_bralevo_trans_CapableWithHash(pickler, handle);
        count = handle.get(pickler.count);
        increment = handle.get(pickler.increment);
        loids = Pickler.get_loid_array(handle,pickler.elements);
        byte[] serial = handle.get(pickler.serial);
        // Without serial, objects becomes an all-null array as long as loids. With serial, it is
        // the array _vj_neighbors serialized, where Jod slots were already nulled.
        objects = serial == null ?
            new Object[loids == null ? 0 : loids.length] :
            (Object[])Pickler.deserialize(serial);

        TransSession session = _vj_session();
        if (session != null &&
            session.isAutomaticRemoveOfDanglingCollectionElements()) {
            // The loop below compacts the arrays in place. newCount is the write position and
            // never passes i, so no unread slot is overwritten.
            boolean danglingElementsRemoved = false;
            Log log = LogFactory.getLog("bralevo.transparent");
            int newCount = 0;

            for (int i = 0; i < count; ++i) {
                try {
                    if (loids[i] != 0L) {
                        // With this option on, every element is fetched right away rather than
                        // lazily.
                        objects[newCount] = session.loidToJod(loids[i]);
                    } else {
                        // A slot without a loid keeps whatever value was restored from serial.
                        objects[newCount] = objects[i];  // transient reference
                    }
                    loids[newCount] = loids[i];
                    ++newCount;
                } catch (VException e) {
                    // On error 5006 the element is skipped, so later elements move up over it. For
                    // example, if slot 1 of 3 fails, slot 2 moves to slot 1 and count becomes 2.
                    if (e.getErrno() == 5006) {
                        danglingElementsRemoved = true;
                        if (log.isWarning()) {
                            log.warning(
                                "dangling reference to [" +
                                TransSession.loidToString(loids[i]) +
                                ":" +
                                "" +
                                "] was removed from [" +
                                TransSession.getOidAsString(this) +
                                ":" + getClass().getName() + "]");
                        }
                    } else {
                        throw e;
                    }
                }
            }
            // The tail left behind by compaction is cleared to keep slots past count empty.
            for (int i = newCount; i < count; ++i) {
                objects[i] = null;
                loids[i] = 0L;
            }
            count = newCount;

            if (danglingElementsRemoved &&
                session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
                // This is done only when an element was actually dropped and the session's second
                // setting is also on.
                _vj_putYes(2048);
            }
        }
    }

    /**
     * The local variables alias the live arrays, so changes made here happen to this vector
     * directly. Each fetched Jod is registered as a neighbor, and its slot is switched from the
     * object to its oid.
     */
    public void _vj_neighbors(TransSession session, JodList neighbors) {

        Object[] objects = this.objects;
        long[] loids = this.loids;
        int count = this.count;
        boolean serialize = false;

        for (int i = 0; i < count; ++i) {
            Object object = objects[i];
            if (object != null) {
                if (object instanceof Jod) {
                    Jod neighbor = (Jod)object;
                    session.addNeighbor(this, neighbor, neighbors);
                    objects[i] = null;
                    loids[i] = neighbor._vj_getOid();
                } else {
                    // Any non-Jod value cannot be stored as a loid, so the whole array is marked
                    // for Java serialization.
                    serialize = true;
                }
            }
        }

        // The entire objects array is serialized, including unused slots and the Jod slots just
        // set to null.
        serial = serialize ? Pickler.serialize(objects) : null;

    }

    public long _vj_getOid() {
        return oid;
    }

    public void _vj_setOid(long anOid) {
        oid = anOid;
    }

    public static int _vj_flags_com_bralevo_util_VVector_count() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VVector_increment() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VVector_loids() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VVector_objects() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VVector_oid() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_VVector_serial() {
        return 128;
    }

    /**
     * This reports that the class defines its own writeObject.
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


    /**
     * The array returned is the live one, not a copy, after bringing the object up to date.
     */
    protected final long[] _vj_getfield_com_bralevo_util_VVector_loids() {
        if (!_vj_isUptodate) _vj_update();
        return loids;
    }

    protected final void _vj_putfield_com_bralevo_util_VVector_loids(long[] val) {
        if (!_vj_isDirty) _vj_dirty();
        loids = val;
    }

    protected final Object[] _vj_getfield_com_bralevo_util_VVector_objects() {
        if (!_vj_isUptodate) _vj_update();
        return objects;
    }

    protected final void _vj_putfield_com_bralevo_util_VVector_objects(Object[] val) {
        if (!_vj_isDirty) _vj_dirty();
        objects = val;
    }

//end auto-generated code

}
