/*
 * A growable list that keeps two parallel arrays per slot: objects holds the loaded element and
 * loids holds a persistent id, so a slot with a null object and a nonzero loid is loaded lazily
 * through the session by _elementAt and then cached. Public mutators mark the owning Jod dirty
 * before changing anything; addCleanElement is the one adder that skips this. For storing,
 * _vj_neighbors must run before _vj_put: it swaps Jod elements for their loids and pickles the
 * array into serial when other elements remain, and _vj_put writes count, increment, serial and
 * loids and then clears serial. _vj_get rebuilds a vector from those attributes, optionally
 * dropping dangling loids, while writeObject and readObject handle plain Java serialization.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.HandleVector;
import com.bralevo.fund.VException;
import com.bralevo.logging.Log;
import com.bralevo.logging.LogFactory;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.Pickler;
import com.bralevo.trans.SCO;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DVector extends SCO implements Cloneable, Serializable {
    /**
     * Loaded element per slot, or null; a null here with a nonzero loid means the element is not
     * loaded yet. Constructors and growth allocate it at the same length as loids.
     */
    transient Object[] objects;
    /**
     * Persistent id per slot; 0L marks a slot whose value lives only in objects.
     */
    transient long[] loids;
    /**
     * Pickled objects array produced by _vj_neighbors when a non-Jod element is present; _vj_put
     * writes it out and resets it to null.
     */
    transient byte[] serial;
    /**
     * Used by _elementAt and the group read to turn loids into objects; readObject does not assign
     * it.
     */
    transient TransSession session;
    /**
     * Number of slots in use; slots from count up to the capacity are unused.
     */
    transient int count;
    /**
     * Growth step for _ensureCapacity; 0 means the capacity doubles.
     */
    transient int increment;

    /**
     * The session comes from the calling thread, so a vector built on a thread without a session
     * holds null.
     */
    public DVector(int initialCapacity, int capacityIncrement) {
        this.count = 0;
        this.increment = capacityIncrement;
        this.loids = new long[initialCapacity];
        this.objects = new Object[initialCapacity];
        this.session = (TransSession) FundSession.sessionOfCurrentThread();
    }

    public DVector(int initialCapacity) {
        this(initialCapacity, (int) 0);
    }

    public DVector() {
        // Capacity 10 with an increment of 0, so the arrays double when they fill.
        this(10, (int) 0);
    }

    /**
     * The new slot's loid is not written; the code relies on unused slots holding 0L, which the
     * removal, resize and growth paths keep.
     */
    public synchronized void addElement(Object object) {
        Jod obj = this._vj_owner;
        if (obj != null) {
            obj._vj_dirty();
        }
        this._ensureCapacity(count + 1);
        objects[count] = object;
        count++;
    }

    /**
     * Same append as addElement, but the owner is not marked dirty.
     */
    synchronized void addCleanElement(Object object) {
        this._ensureCapacity(count + 1);
        objects[count] = object;
        count++;
    }

    public synchronized int capacity() {
        return objects.length;
    }

    public synchronized boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    /**
     * Before copying, a single _groupReadObjects call for handles built from every loid is issued
     * when at least half of the capacity slots are null. Example: capacity 10 gives a threshold of
     * 5, and the scan stops after 5 nulls, so 5 nulls trigger the group read and 4 do not; with
     * capacity 1 the threshold is 0, the scan never runs and the zero count blocks the read.
     */
    public synchronized void copyInto(Object object[]) {
        {
            // Group read the elements only if at least half of the slots are not loaded
            int num_unloaded_objects = 0;
            boolean do_group_read = false;
            int grp_read_threshold = objects.length / 2;
            for (int i = 0; i < objects.length
                    && num_unloaded_objects < grp_read_threshold; i++) {
                Object e = objects[i];
                if (e == null) {
                    num_unloaded_objects++;
                }
            }
            do_group_read = (num_unloaded_objects != 0
                            && num_unloaded_objects >= grp_read_threshold)
                    ? true
                    : false;
            if (session != null && size() > 0 && do_group_read) {
                Handle[] hh = session.loidsToHandles(loids);
                HandleVector hv = session.newHandleVector(hh);
                session._groupReadObjects(hv, session.database(), 0,
                                          session.defaultLockMode());
            }
        }
        // Copies from count-1 down to 0 with lazy loading, so the target array needs at least
        // count slots.
        for (int i = count; i-- > 0; )
            object[i] = _elementAt(i);
    }

    /**
     * Bounds are checked against count, not the capacity.
     */
    public synchronized Object elementAt(int index) {
        this._checkBounds(index);
        return _elementAt(index);
    }

    /**
     * The enumerator takes no lock and rereads count on each call, so changes made while
     * enumerating are seen by it.
     */
    public Enumeration elements() {
        return new DVectorEnumerator(this);
    }

    /**
     * The owner is marked dirty even when the capacity is already large enough.
     */
    public synchronized void ensureCapacity(int minCapacity) {
        Jod obj = this._vj_owner;
        if (obj != null) {
            obj._vj_dirty();
        }
        this._ensureCapacity(minCapacity);
    }

    public synchronized Object firstElement() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        return _elementAt(0);
    }

    public int indexOf(Object elem) {
        // An empty vector returns -1 here because the two-argument form would throw on start index
        // 0 when count is 0.
        return this.count == 0 ? -1 : this.indexOf(elem, 0);
    }

    /**
     * start_index must lie in 0..count-1 or the bounds check throws. Non-null searches load each
     * slot through _elementAt and compare with elem.equals; a slot whose load throws VException is
     * skipped rather than ending the search.
     */
    public synchronized int indexOf(Object elem, int start_index) {
        this._checkBounds(start_index);
        if (elem == null) {
            for (int i = start_index; i < count; ++i) {
                // we need to check o is null (not loaded) and loid=0L (not persistent) 
                if ((objects[i] == null) && (loids[i] == 0L)) {
                    return i;
                }
            }
        } else {
            for (int i = start_index; i < count; i++) {
                try {
                    Object compare = _elementAt(i);
                    if (elem.equals(compare)) {
                        return i;
                    }
                } catch (VException ex) { /*ignore ones not found in DB*/}
            }

        }
        return -1;
    }

    /**
     * Unlike the bounds check, index may equal count, which appends. Example: count 3 and index 1
     * move slots 1..2 to 2..3 in both arrays. The new slot gets loid 0 so it is not taken as
     * persistent.
     */
    public synchronized void insertElementAt(Object obj, int index) {
        Jod jod = this._vj_owner;
        if (jod != null) {
            jod._vj_dirty();
        }
        if (index > count) {
            throw new ArrayIndexOutOfBoundsException(index + "");
        }
        this._ensureCapacity(count + 1);
        int moved_positions = count - index;
        System.arraycopy(objects, index, objects, index + 1, moved_positions);
        System.arraycopy(loids, index, loids, index + 1, moved_positions);
        objects[index] = obj;
        loids[index] = 0;
        count++;
    }

    public synchronized boolean isEmpty() {
        return count == 0;
    }

    public synchronized Object lastElement() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        return _elementAt(count - 1);
    }

    public synchronized int lastIndexOf(Object elem) {
        // Searches backwards from the last used slot.
        return (count == 0) ? -1 : lastIndexOf(elem, count - 1);

    }

    /**
     * Walks down from start_index to slot 0 inclusive, with the same null rule and VException
     * skipping as indexOf.
     */
    public synchronized int lastIndexOf(Object elem, int start_index) {
        _checkBounds(start_index);
        if (elem == null) {
            for (int i = start_index; i >= 0; --i) {
                // we need to check o is null (not loaded) and loid=0L (not persistent) 
                if ((objects[i] == null) && (loids[i] == 0L)) {
                    return i;
                }
            }
        } else {
            for (int i = start_index; i >= 0; i--) {
                try {
                    Object compare = _elementAt(i);
                    if (elem.equals(compare)) {
                        return i;
                    }
                } catch (VException ex) { /*ignore ones not found in DB*/}
            }

        }
        return -1;
    }

    /**
     * Capacity is kept, but fresh arrays drop every reference and reset every loid to 0L.
     */
    public synchronized void removeAllElements() {
        Jod obj = this._vj_owner;
        if (obj != null) {
            obj._vj_dirty();
        }
        int capacity = objects.length;
        count = 0;
        objects = new Object[capacity];
        loids = new long[capacity];
    }

    /**
     * Only the first match is removed, using indexOf's null rule.
     */
    public synchronized boolean removeElement(Object obj) {
        int i = indexOf(obj);
        if (i >= 0) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * Example: count 5 and index 1 shift slots 2..4 down to 1..3, count becomes 4 and slot 4 is
     * cleared in both arrays so a later append sees a null object with loid 0L.
     */
    public synchronized void removeElementAt(int index) {
        Jod obj = this._vj_owner;
        if (obj != null) {
            obj._vj_dirty();
        }
        _checkBounds(index);
        int moved_positions = count - index - 1;
        if (moved_positions > 0) {
            System.arraycopy(objects, index + 1, objects, index,
                             moved_positions);
            System.arraycopy(loids, index +1, loids, index,
                             moved_positions);
        }
        count--;
        objects[count] = null; // Let gc do its work
        loids[count] = 0L;

    }

    /**
     * The loid is reset so the old persistent id cannot be loaded back: _elementAt would otherwise
     * reload it whenever obj is null.
     */
    public synchronized void setElementAt(Object obj, int index) {
        Jod jod = this._vj_owner;
        if (jod != null) {
            jod._vj_dirty();
        }
        _checkBounds(index);
        objects[index] = obj;
        loids[index] = 0;
    }

    /**
     * Slots from newSize to the end of the capacity are cleared, so growing exposes null elements
     * with loid 0L and shrinking drops the cut elements.
     */
    public synchronized void setSize(int newSize) {
        Jod obj = this._vj_owner;
        if (obj != null) {
            obj._vj_dirty();
        }
        _ensureCapacity(newSize);
        int capacity = objects.length;
        for (int i = newSize; i < capacity; ++i) {
            objects[i] = null;
            loids[i] = 0L;
        }
        count = newSize;
    }

    public synchronized int size() {
        return count;
    }

    /**
     * Each element is loaded in turn; an empty vector gives max -1 and prints "[]".
     */
    public synchronized String toString() {
        int max = count - 1;
        StringBuffer buf = new StringBuffer("[");
        for (int i = 0; i <= max; i++) {
            Object object = this._elementAt(i);
            buf.append(object);
            if (i < max) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * With count 0 both arrays shrink to length 0; the next growth then takes min_capacity,
     * because doubling 0 stays 0.
     */
    public synchronized void trimToSize() {
        Jod collection_owner = this._vj_owner;
        if (collection_owner != null) {
            collection_owner._vj_dirty();
        }
        if (count < objects.length) {
            Object[] new_objects = new Object[this.count];
            long[] new_loids = new long[this.count];
            System.arraycopy(objects, 0, new_objects, 0, this.count);
            System.arraycopy(loids, 0, new_loids, 0, this.count);
            objects = new_objects;
            loids = new_loids;
        }
    }

    /**
     * Both arrays are copied at full capacity, so structural changes to the clone leave this
     * vector unchanged; the elements themselves are shared, and the other fields are copied as
     * they are by super.clone.
     */
    public synchronized Object clone() {
        try {
            DVector clone = (DVector) super.clone();
            int capacity = objects.length;
            clone.objects = new Object[capacity];
            clone.loids = new long[capacity];
            System.arraycopy(this.objects, 0, clone.objects, 0, capacity);
            System.arraycopy(this.loids, 0, clone.loids, 0, capacity);
            return clone;
        } catch (CloneNotSupportedException cantHappen) {
            throw new InternalError();
        }
    }

    /**
     * Hand coded de-serialization of a DVector: reads the count, the capacity,
     * the increment and then the elements written by writeObject.
     *
     * @see #writeObject
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Reads in the order writeObject writes. Every loid is 0L, so each restored element counts
        // as a plain object and none is loaded lazily.
        int count_number = s.readInt();
        int capacity = s.readInt();
        int increment_number = s.readInt();
        Object[] vector = new Object[capacity];
        int i;
        for (i = 0; i < count_number; i++)
            vector[i] = s.readObject();
        this.count = count_number;
        this.increment = increment_number;
        this.loids = new long[capacity];
        this.objects = vector;
    }

    /**
     * Hand coded serialization of a DVector: writes the count, the capacity,
     * the increment and then every element, loading persistent elements first.
     *
     * @see #readObject
     */
    private void writeObject(ObjectOutputStream s)
            throws IOException {
        // The full capacity is written so readObject restores the same array length; each element
        // is loaded through _elementAt before it is written.
        s.writeInt(this.count);
        s.writeInt(objects.length);
        s.writeInt(this.increment);
        for (int i = 0; i < this.count; i++) {
            Object object = this._elementAt(i);
            s.writeObject(object);
        }
    }

    /**
     * Valid range is 0..count-1; the exception message is the index.
     */
    private void _checkBounds(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + "");
        }
    }

    /**
     * Only the first count slots are copied; the rest start as null and 0L.
     */
    private void _ensureCapacity(int min_capacity) {

        int old_capacity = objects.length;

        if (old_capacity >= min_capacity)
            return;

        int new_capacity;
        if (increment == 0) {
            // Example: capacity 10 grows to 20 with increment 0 or to 15 with increment 5; a
            // request for 40 takes 40 because it exceeds both.
            new_capacity = old_capacity * 2;
        } else {
            new_capacity = old_capacity + increment;
        }

        if (new_capacity < min_capacity) {
            new_capacity = min_capacity;
        }
        Object[] new_objects = new Object[new_capacity];
        long[] new_loids = new long[new_capacity];

        System.arraycopy(objects, 0, new_objects, 0, count);
        System.arraycopy(loids, 0, new_loids, 0, count);
        objects = new_objects;
        loids = new_loids;
    }

    /**
     * No bounds check here, so callers check first. A loaded Jod is stored back into objects so
     * later calls do not reload it; a null with loid 0L returns null.
     */
    final Object _elementAt(int index) {
        Object e = objects[index];
        if (e == null) {
            long loid = loids[index];
            if (loid != 0L) {
                e = session.loidToJod(loid);
                objects[index] = e;
            }
        }
        return e;
    }

    //*** Bralevo Jod tie in stuff ***/

    public static void _vj_neighbors(DVector coll, Jod coll_owner,
                                     TransSession session, JodList neighbors) {
        // Rewrites coll in place: each Jod element is registered as a neighbor of the owner and
        // replaced by its oid, and a null coll does nothing.
        if (coll == null) {
            return;
        }
        Object[] objects = coll.objects;
        long[] loids = coll.loids;
        int n = coll.count;
        // Set when any non-null element within count is not a Jod.
        boolean uses_serialization = false;
        for (int i = 0; i < n; ++i) {
            Object e = objects[i];
            if (e != null) {
                if (e instanceof Jod) {
                    // Jod elements are stored by loid instead of being serialized.
                    // The objects entry is set to null so that _elementAt() will
                    // load the element lazily again.
                    Jod jod_elem = (Jod) e;
                    session.addNeighbor(coll_owner, jod_elem, neighbors);
                    objects[i] = null;
                    loids[i] = jod_elem._vj_getOid();
                } else {
                    uses_serialization = true;
                }
            }
        }

        // The whole objects array is pickled, including the Jod slots just nulled and the unused
        // slots; when every element is a Jod or null, serial is null.
        coll.serial = uses_serialization ? Pickler.serialize(objects) : null;
    }

    /**
     * A null coll is stored as count -1, which _vj_get reads back as null.
     */
    public static void _vj_put(DVector coll, Handle handle,
                               AttrByteArray attr_serial,
                               AttrHandleArray attr_elements,
                               AttrInt attr_count, AttrInt attr_increment) {
        if (coll == null) {
            handle.put(attr_count, -1);
            handle.put(attr_elements, null);
            handle.put(attr_increment, 0);
            handle.put(attr_serial, null);
        } else {
            handle.put(attr_count, coll.count);
            handle.put(attr_increment, coll.increment);
            handle.put(attr_serial, coll.serial);
            Pickler.put_loid_array(handle, attr_elements, coll.loids);
            // Clearing means a second _vj_put without a new _vj_neighbors call writes a null
            // serial.
            coll.serial = null;
        }
    }

    /**
     * The arrays are adopted as given, not copied.
     */
    DVector(int count, int increment, long[] loids, Object[] objects,
            TransSession session) {
        this.count = count;
        this.increment = increment;
        this.loids = loids;
        this.objects = objects;
        this.session = session;
    }

    /**
     * Count -1 returns null. Without serial, every object slot starts null, so persistent elements
     * load lazily; a null loid array gives a zero-length objects array.
     */
    public static DVector _vj_get(Handle handle, AttrByteArray attr_serial,
                                  AttrHandleArray attr_elements,
                                  AttrInt attr_count, AttrInt attr_increment) {
        int count = handle.get(attr_count);
        if (count == -1) {
            return null;
        }
        int increment = handle.get(attr_increment);
        long[] loids = Pickler.get_loid_array(handle, attr_elements);
        byte[] serial = handle.get(attr_serial);
        Object[] objects;
        if (serial == null) {
            objects = new Object[loids == null ? 0 : loids.length];
        } else {
            objects = (Object[])Pickler.deserialize(serial);
        }
        TransSession session = (TransSession) handle.session();
        // Compacts the slots in place and loads each persistent one now. Example: count 4 with
        // loids [a, b, 0, c] where b fails with errno 5006: a stays at 0, slot 2 moves to 1, c
        // moves to 2, count becomes 3 and slot 3 is cleared. Any other errno is rethrown.
        if (session != null && session.isAutomaticRemoveOfDanglingCollectionElements()) {
            Log log = LogFactory.getLog("bralevo.transparent");
            boolean different = false;
            int index = 0;
            for (int i = 0; i < count; i++) {
                try {
                    if (loids[i] != 0L) {
                        objects[index] = session.loidToJod(loids[i]);
                    } else {
                        objects[index] = objects[i];
                    }
                    loids[index] = loids[i];
                    index++;
                } catch (VException e) {
                    // dangling references
                    if (e.getErrno() == 5006) {
                        different = true;
                        if (log.isWarning()) {
                            long loid = loids[i];
                            String logmessage = "[" + TransSession.loidToString(loid) + ":" + "" + "]";
                            log.warning("dangling reference to " + logmessage + " was removed from SCO " + DVector.class.getName() +
                                    " owned by [" + handle.asString() + ":" + session.handleToObject(handle).getClass().getName() + "]");
                        }
                    } else {
                        throw e;
                    }
                }
            }
            // Slots from the new count onward are cleared, so no stale objects or loids remain.
            for (int j = index; j < count; j++) {
                objects[j] = null;
                loids[j] = 0L;
            }
            count = index;
            // Runs only when at least one slot was dropped and the second session option is on.
            if (different && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) { // mark owner dirty
                ((Jod) session.handleToObject(handle))._vj_putYes(2048);
            }
        }
        // When the removal option is off, loids are not checked here and unresolved ones fail only
        // when an element is read.
        return new DVector(count, increment, loids, objects, session);
    }

    /**
     * A null array gives an empty vector of capacity 10. Otherwise count equals the number of
     * handles and every objects slot is null, so each element loads on first access.
     */
    DVector(Handle[] handles, TransSession session) {
        this.increment = 0;
        this.count = 0;
        if (handles == null) {
            this.objects = new Object[10];
            this.loids = new long[10];
            this.session = session;
        } else {
            this.loids = new long[handles.length];
            for (int i = 0; i < handles.length; i++) {
                // Every handle becomes a persistent slot. Session is set on both paths, since
                // elements added later may become persistent.
                this.loids[i] = handles[i].asLong();
            }
            this.count = handles.length;
            this.objects = new Object[handles.length];
            this.session = session;
        }
    }

    DVector(TransSession session) {
        // The explicit session replaces the one the delegated constructor took from the current
        // thread.
        this(10, (int) 0);
        this.session = session;
    }

    /**
     * Returns one handle per capacity slot, not per count; slots with loid 0L map to
     * session.emptyHandle().
     */
    Handle[] getHandleArray() {
        if (loids == null) {
            return null;
        }
        Handle[] ret = new Handle[loids.length];
        for (int i = 0; i < loids.length; i++) {
            ret[i] = (loids[i] != 0L) ? session.loidToHandle(loids[i])
                    : session.emptyHandle();
        }
        return ret;
    }

}
