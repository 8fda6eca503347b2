package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;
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
 * LargeVector can be used to have performant Vectors that may grow large.
 * Warning: insertElementAt and removeElementAt are inefficient, since
 * they shift all following elements.
 * <p>
 * There is no capacityIncrement. This vector will always grow as necessary
 * to fit new elements.
 */
public class LargeVector extends LargeVectorNode implements Cloneable, Serializable {

    private static final long serialVersionUID = -559275320846679532L;

    /**
     * The current capacity of this vector.
     */
    transient int capacity;

    /**
     * The number of elements currently in this vector.
     */
    transient int count;

    /**
     * To enable storage in a hashtable.
     */
    transient int hash;

    /**
     * Zero for small vector (just LargeVector standing on its own).
     * This will be increased if we have
     * to grow the tree. e.g.:<br>
     * Height == 1 vector:<br>
     * LargeVector
     * -> nodes ->
     * LargeVectorNodes (each with node_size elements)<br>
     * Height == 2 vector:<br>
     * LargeVector
     * -> nodes
     * -> LargeVectorNodes (each with node_size subnodes)
     * -> nodes
     * -> LargeVectorNodes (each with node_size elements)<br><br>
     *
     * This can go as high as it needs to.
     */
    transient int height;

    /**
     * The number of elements that will fit into a single leaf
     * node.
     */
    transient int node_size;

    /**
     * Oid used by whatever session this LargeVector is assigned to.
     */
    transient long oid;

    /**
     * The maximum number of entries in the root node before the tree
     * is made one level deeper and the existing entries are distributed
     * across nodes of node_size entries.
     */
    transient int root_max;

    /**
     * The number of elements (nodes) in the root.
     */
    transient int root_size;

    /**
     * Constructs a LargeVector with a node_size of 2000 and a root_max
     * of 32000. {@see LargeVector(int, int)}
     */
    public LargeVector() {
        // Each leaf holds 2000 entries and the root widens to at most 32000 before the tree gets
        // deeper, so one level holds up to 32000*2000 = 64000000 elements.
        this(2000, 32000);
    }

    /**
     * Create a LargeVector. Node_size specifies how many object references
     * are stored in each child node. Root_max specifies the maximum
     * number of entries that are stored in the root node.
     * @param node_size the number of objects stored in a single leaf node.
     * @param root_max the maximum number of entries in the root node of
     * this vector. root_max must be a multiple of node_size.
     * <p>
     * E.g. if node_size is set to 2000 and root_max is set to 32000,
     * a vector with one level of leaf nodes holds up to
     * root_max*node_size=64000000 objects.
     * @throws IllegalArgumentException if root_max is not a multiple of node_size.
     */
    public LargeVector(int node_size, int root_max) {
        // The superclass allocates the root arrays with node_size slots, so a new vector starts at
        // height 0 as a single leaf of node_size elements.
        super(node_size);
        capacity = node_size;
        count = 0;
        // The hash is taken once at construction and stored in a field, so it stays the same when
        // the contents change and is persisted along with the vector.
        hash = super.hashCode();
        height = 0;
        this.node_size = node_size;
        this.root_max = root_max;
        root_size = node_size;
        // The check runs only after the fields are set. A root_max that is not a multiple of
        // node_size fails here, and a node_size of zero throws ArithmeticException instead.
        if (root_max % node_size != 0)
            throw new IllegalArgumentException(
                    "root_max must be a multiple of node_size");
    }

    /**
     * Add obj to the end of this vector
     */
    public synchronized void addElement(Object obj) {
        // Every mutator marks the object dirty before it changes a field, so the session writes
        // the change back. Readers call _vj_update first instead.
        if (!_vj_isDirty)      // mark the object as modified
            _vj_dirty();       // before changing it

        // Capacity must be ensured before the write, because _setElementAt walks the tree by
        // capacity and root_size and expects the index to fit.
        _ensureCapacity(count + 1);
        _setElementAt(obj, count);
        count++;
    }

    /**
     * Returns the current capacity of this vector.  If the count of this
     * vector is larger than or equal to its capacity, the vector will grow
     * when an object is added.
     *
     * @return  the number of elements this
     *          vector can hold without growing.
     *
     */
    public synchronized int capacity() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync,
            _vj_update();         // activation will query first
        return capacity;
    }

    /**
     * Returns true only if the specified object is in this vector.
     * Returns false if the object was not found.
     *
     * @param elem the object to search the vector for.
     */
    public boolean contains(Object elem) {
        return indexOf(elem) >= 0;
    }

    /**
     * Copies the components of this vector into the specified array.
     * The array must be big enough to hold all the objects in this vector,
     * else an <code>ArrayIndexOutOfBoundsException</code> is thrown.
     */
    public synchronized void copyInto(Object[] array) {
        if (!_vj_isDirty)      // mark the object as modified first
            _vj_dirty();

        if (count == 0)
            return;

        // An array that is too short is rejected before anything is copied, so it is never left
        // half filled.
        if (array.length < count)
            throw new ArrayIndexOutOfBoundsException(count - 1 + "");

        // The enumerator walks the leaves in order, which avoids descending from the root again
        // for every index.
        LargeVectorEnumerator e =
            new LargeVectorEnumerator(this, 0);
        int i = 0;
        while (e.hasMoreElements()) {
            array[i] = e.nextElement();
            i++;
        }
    }

    /**
    * Returns the component at the specified index.
    *
    * @throws ArrayIndexOutOfBoundsException if the index is out of range.
    */
    public synchronized Object elementAt(int index) {
        Object result;
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();

        _checkBounds(index);
        result = _elementAt(index);
        return result;
    }

    /**
     * Returns an enumeration of the components of this vector.
     * The returned Enumeration object will generate all items in this
     * vector.
     */
    public Enumeration elements() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        return new LargeVectorEnumerator(this, 0);
    }

    /**
     * Increases the capacity of this vector, if necessary, to ensure
     * that it can hold at least the number of components specified by
     * the minimum capacity argument.
     */
    public synchronized void ensureCapacity(int min_capacity) {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();

        _ensureCapacity(min_capacity);
    }

    /**
     * Returns the first component (the item at index 0) of this vector.
     *
     * @return     the first component of this vector.
     * @throws NoSuchElementException  if this vector has no components.
     */
    public synchronized Object firstElement() {
        Object result;
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        if (count == 0)
            throw new NoSuchElementException();

        result = _elementAt(0);
        return result;
    }

    /**
    * The hashcode used to store LargeVector objects.
    */
    public int hashCode() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, hollow objects will query first
            _vj_update();
        return hash;
    }

    /**
     * Searches for the first occurence of the given argument, testing
     * for equality using the equals method. A null argument matches
     * null elements.
     *
     * @return the index of the first occurrence of the argument in this
     *		vector; returns -1 if the object is not found.
     */
    public int indexOf(Object elem) {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, hollow objects will query first
            _vj_update();

        if (count == 0)
            return -1;

        return indexOf(elem, 0);
    }

    /**
     * Searches for the first occurence of the given argument, beginning
     * the search at <code>index</code>, and testing for equality using
     * the equals method. A null argument matches null elements.
     *
     * @return  the index of the first occurrence of the object argument in
     *          this vector at position index or later in the vector;
     *		return -1 if the object is not found.
     * @throws  ArrayIndexOutOfBoundsException if index is out of range.
     */
    public synchronized int indexOf(Object elem, int start_index) {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        _checkBounds(start_index);
        Object compare;
        if (elem == null) {
            // A VException while loading one element is swallowed, so an element that cannot be
            // loaded counts as a non-match and the search goes on.
            for (int i = start_index; i < count; i++)
                try {
                    compare = _elementAt(i);
                    if (compare == null)
                        return i;
                } catch (VException ex) {
                }
        } else {
            for (int i = start_index; i < count; i++)
                try {
                    compare = _elementAt(i);
                    if (elem.equals(compare))
                        return i;
                } catch (VException ex) {
                }
        }
        return -1;
    }

    /**
     * Inserts the component at index.
     * Note: this is slow since all following elements are shifted.
     */
    public synchronized void insertElementAt(Object obj, int index) {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();

        if (index < 0 || index > count)
            throw new ArrayIndexOutOfBoundsException(index + "");

        _ensureCapacity(count + 1);
        // Elements are shifted from the end downward, so each one is read before its slot is
        // overwritten.
        for (int i = count; i > index; i--)
            _setElementAt(_elementAt(i - 1), i);
        _setElementAt(obj, index);
        count++;
    }

    /**
     * Tests if this vector has no components.
     *
     * @return  <code>true</code> if and only if this vector has
     *		no components, that is, its size is zero;
     *		<code>false</code> otherwise.
     */
    public synchronized boolean isEmpty() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, hollow objects will query first
            _vj_update();
        return count == 0;
    }

    /**
     * Returns the last component of the vector.
     *
     * @return  the last component of the vector.
     * @throws NoSuchElementException  if this vector has no components.
     */
    public synchronized Object lastElement() {
        Object result;
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        if (count == 0)
            throw new NoSuchElementException();
        result = _elementAt(count - 1);
        return result;
    }

    /**
     * Returns the index of the last occurrence of the specified object in
     * this vector.
     * @return  the index of the last occurrence of the specified object in
     *          this vector; -1 if the object is not found.
     */
    public synchronized int lastIndexOf(Object elem) {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        if (count == 0)
            return -1;
        return lastIndexOf(elem, count - 1);
    }

    /**
     * Searches backwards for the specified object, starting from the
     * specified index, and returns an index to it.
     * @return  the index of the last occurrence of the specified object at
     *          or before the start index; -1 if the object is not found.
     * @throws  ArrayIndexOutOfBoundsException if start_index is out of range.
     */
    public synchronized int lastIndexOf(Object elem, int start_index) {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        _checkBounds(start_index);
        Object compare;
        if (elem == null) {
            for (int i = start_index; i >= 0; i--)
                try {
                    compare = _elementAt(i);
                    if (compare == null)
                        return i;
                } catch (VException ex) {
                }
        } else {
            for (int i = start_index; i >= 0; i--)
                try {
                    compare = _elementAt(i);
                    if (elem.equals(compare))
                        return i;
                } catch (VException ex) {
                }
        }
        return -1;
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     */
    public synchronized void removeAllElements() {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();
        // Persistent child nodes are deleted from the session before the arrays are replaced,
        // because their loids are lost once the arrays are gone.
        _deleteNodes(loids, height);
        objects = new Object[node_size];
        loids = new long[node_size];
        count = 0;
        height = 0;
        capacity = node_size;
        root_size = node_size;
    }

    /**
     * Removes the first occurrence of the specified object in this
     * vector.
     * @return  <code>true</code> if the argument was a component of this
     *          vector; <code>false</code> otherwise.
     */
    public synchronized boolean removeElement(Object obj) {
        int index = indexOf(obj);
        if (index >= 0) {
            removeElementAt(index);
            return true;
        }
        return false;
    }

    /**
     * Deletes the component at the specified index. Each component in
     * this vector with an index greater or equal to the specified
     * index is shifted downward to have an index one smaller than
     * the value it had previously.
     * Note: this is slow since all following elements are shifted.
     */
    public synchronized void removeElementAt(int index) {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();
        _checkBounds(index);

        // Elements are shifted down from the index and the old last slot is set to null. When
        // count is 1 the loop does not run and only that slot is cleared.
        int j = count - 1;
        for (int i = index; i < j; i++)
            _setElementAt(_elementAt(i + 1), i);

        _setElementAt(null, j);
        count--;
    }

    /**
     * Sets the component at the specified index of this vector to be the
     * specified object.
     */
    public synchronized void setElementAt(Object object, int index) {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();
        _checkBounds(index);
        _setElementAt(object, index);
    }

    /**
     * Sets the size of this vector.  The size is simply set to
     * the new value but the capacity may change.
     */
    public synchronized void setSize(int newSize) {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();

        // Growing writes null into the new slots. Shrinking only lowers count, and the elements
        // above it stay in their nodes.
        _ensureCapacity(newSize);
        int old_size = count;
        count = newSize;
        for (int i = old_size; i < newSize; i++)
            _setElementAt(null, i);
    }

    /**
      * Returns the number of components in this vector.
      */
    public synchronized int size() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        return count;
    }

    /**
      * Returns a string representation of this vector, containing
      * the string representation of each component, separated by ", ".
      */
    public synchronized String toString() {
        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync, activation will query first
            _vj_update();
        int lcount = count,
            j = lcount - 1;
        StringBuffer buf = new StringBuffer("[");
        LargeVectorEnumerator e =
            new LargeVectorEnumerator(this, 0);
        Object o;
        // j is count-1, so an empty vector produces "[]" without calling nextElement.
        for (int i = 0; i <= j; i++) {
            o = e.nextElement();
            buf.append(o);
            if (i < j)
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * Trims the capacity of this vector to the current size.
     * Does nothing here at the moment.
     */
    public synchronized void trimToSize() {
    }

    /**
     * Clones this vector, that is, returns a vector that is a copy of
     * this vector.  Only the vector is cloned, not the contents.
     */
    public synchronized Object clone() {
        LargeVector v;
        LargeVectorEnumerator e;
        int i;
        Object o;

        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync,
            _vj_update();         // activation will query first

        try {
            // super.clone shares the root arrays, so the copy gets fresh arrays and a height of 0.
            // Its tree is rebuilt to the same capacity and then filled element by element.
            v = (LargeVector)super.clone();
            v.capacity = node_size;
            // the copy gets a hash of its own
            v.hash = System.identityHashCode(v);
            v.height = 0;
            v.loids = new long[node_size];
            v.objects = new Object[node_size];
            v.root_size = node_size;
            // Rebuilding to capacity rather than to count keeps the layout the same as the source,
            // with the same height and root_size.
            v._ensureCapacity(capacity);

            e = new LargeVectorEnumerator(this, 0);
            i = 0;
            while (e.hasMoreElements()) {
                o = e.nextElement();
                v._setElementAt(o, i);
                i++;
            }

            return v;
        } catch (CloneNotSupportedException e1) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
      * Support for serializable objects.
      *
      */
    private void readObject(ObjectInputStream in) throws IOException {
        int i;
        Object o;

        capacity = in.readInt();
        count = in.readInt();
        hash = in.readInt();
        height = in.readInt();
        node_size = in.readInt();
        oid = in.readLong();
        root_max = in.readInt();
        root_size = in.readInt();

        // The root arrays are sized from the stored root_size while capacity is still the stored
        // value, so _ensureCapacity has nothing to grow. The nodes below the root are created
        // lazily by _setElementAt.
        loids = new long[root_size];
        objects = new Object[root_size];

        _ensureCapacity(capacity);
        i = 0;
        while (i < count) {
            try {
                o = in.readObject();
                _setElementAt(o, i);
                i++;
            } catch (ClassNotFoundException ex) {
                // A class that cannot be found while reading an element is reported as a
                // VException with this code.
                throw new VException(9807);
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        LargeVectorEnumerator e;
        Object o;

        if (!_vj_isUptodate)      // I.e. if the object is not-in-sync,
            _vj_update();         // activation will query first

        // The fields are written in exactly the order readObject reads them back, and the count
        // elements follow. Both sides must change together.
        out.writeInt(capacity);
        out.writeInt(count);
        out.writeInt(hash);
        out.writeInt(height);
        out.writeInt(node_size);
        out.writeLong(oid);
        out.writeInt(root_max);
        out.writeInt(root_size);

        e = new LargeVectorEnumerator(this, 0);
        while (e.hasMoreElements()) {
            o = e.nextElement();
            out.writeObject(o);
        }

    }

    ///////////////////////////////////
    //// Private ///////

    private void _checkBounds(int index) {
        if (index < 0 || index >= count)
            throw new ArrayIndexOutOfBoundsException(index + "");
    }

    /**
     * Level is the number of tree levels below the given loid array. At 0 the array holds element
     * loids, not nodes, so nothing is deleted.
     */
    private void _deleteNodes(long loids[], int level) {
        LargeVectorNode node;
        int n_loids;
        long loid;
        Handle h;

        if (level == 0)
            return;

        for (n_loids = 0; n_loids < loids.length; n_loids++) {
            loid = loids[n_loids];
            // A loid of 0 marks a slot with no stored node, for example an entry that is only
            // cached in objects.
            if (loid != 0) {
                node = (LargeVectorNode)_vj_session().loidToJod(loid);
                h = TransSession.jodToHandle(node);

                // recursively delete nodes. Note that node must be
                // activated here
                _deleteNodes(node.loids, level - 1);
                h.deleteObject();
            }
        }
    }

    private Object _elementAt(int index) {
        LargeVectorNode node;
        int i, node_index, x, size;

        node = this;
        // Each level divides the span by that level's width. Example: capacity 8000000 with
        // root_size 4000 gives a span of 2000 per root slot, and index 4500 goes to slot 2, offset
        // 500.
        x = capacity;
        size = root_size;
        for (i = 0; i < height; i++) {
            x /= size;
            node_index = index / x;
            index = index % x;
            size = node_size;

            node = (LargeVectorNode)node.getObject(node_index);
            // A missing subtree reads as null instead of failing. This happens when the tree is
            // grown without writing to that slot.
            if (node == null)
                return null;
        }

        // get leaf node
        return node.getObject(index);
    }

    private void _setElementAt(Object object, int index) {
        LargeVectorNode node;
        LargeVectorNode subnode;
        int i, node_index, x, size;

        node = this;
        x = capacity;
        size = root_size;
        for (i = 0; i < height; i++) {
            x /= size;
            node_index = index / x;
            index = index % x;
            size = node_size;


            subnode = (LargeVectorNode)node.getObject(node_index);
            if (subnode == null) {
                // Intermediate nodes are created on the first write that needs them.
                subnode = new LargeVectorNode(node_size);
                node.setObject(subnode, node_index);
            }
            node = subnode;
        }

        // get leaf node
        node.setObject(object, index);
    }

    /**
    * This method makes the Vector bigger by either increasing root_size
    * in steps of node_size or creating a deeper tree.
    */
    private void _ensureCapacity(int min_capacity) {
        int root_subsize;
        LargeVectorNode new_node;
        int i, new_root_size;
        Object new_objects[];
        long new_loids[];

        while (capacity < min_capacity) {
            // root_subsize is the number of elements each root slot covers: 1 at height 0 and
            // node_size^height above that.
            root_subsize = capacity / root_size;
            // If there is room left in the root, just widen it.
            if (((long) root_max * root_subsize) >= min_capacity) {
                new_root_size = root_size;
                while (true) {
                    new_root_size += node_size;
                    capacity = new_root_size * root_subsize;
                    if (capacity >= min_capacity)
                        break;
                }

                new_objects = new Object[new_root_size];
                new_loids = new long[new_root_size];
                // copy over old objects and loids
                System.arraycopy(objects, 0, new_objects, 0, root_size);
                System.arraycopy(loids, 0, new_loids, 0, root_size);
                root_size = new_root_size;
                objects = new_objects;
                loids = new_loids;

            } else { // the root is full, so the tree gets one level deeper
                int node_count, stored_size;
                int subnode_counter;

                // move the root entries down into root_size/node_size
                // new nodes of node_size entries each
                node_count = root_size / node_size;
                subnode_counter = 0;

                // the new root holds the new nodes, rounded up to a
                // multiple of node_size, but no wider than an int capacity allows
                stored_size = node_size * ((node_count - 1) / node_size + 1);
                stored_size = (int) Math.min(stored_size, Integer.MAX_VALUE / ((long) node_size * root_subsize));
                capacity = stored_size * node_size * root_subsize;

                Object old_object[] = objects;
                Object new_object[] = new Object[stored_size];

                // split into node_count (new) nodes
                for (i = 0; i < node_count; i++) {
                    new_node = new LargeVectorNode(node_size);

                    // new nodes of a persistent vector are made
                    // persistent in the same session
                    if (TransSession.isPersistent(this)) {
                        // New nodes of a persistent vector are made persistent in the same
                        // session, so they get oids before the next store.
                        TransSession l_session = _vj_session();
                        l_session.makePersistent(new_node);
                    }
                    // directly copy content of old to new without
                    // loading the referenced objects
                    System.arraycopy(old_object, subnode_counter,
                            new_node.objects, 0, node_size);
                    // Loids are copied as well as objects, so entries that are not yet loaded
                    // still resolve after the move.
                    System.arraycopy(loids, subnode_counter,
                            new_node.loids, 0, node_size);
                    // advance in units of node_size
                    subnode_counter += node_size;

                    // assign this node to this height
                    new_object[i] = new_node;
                }

                // the old entries can now be found one level down
                loids = new long[stored_size];
                objects = new_object;
                root_size = stored_size;

                height++; // We added another level to the height.
            }
        }
    }

    ///////////////////////////////////
    //// Persistence support ///////

    public LargeVector(Handle h) {
        super(h);
    }

    public void _vj_pickle(Pickler pickler, Handle h) {
        _vj_pickle_com_bralevo_util_LargeVector((LargeVector_Pickler_Vj)pickler, h);
    }

    public void _vj_unpickle(Pickler pickler, Handle h) {
        _vj_unpickle_com_bralevo_util_LargeVector((LargeVector_Pickler_Vj)pickler, h);
    }

    protected final void _vj_pickle_com_bralevo_util_LargeVector(LargeVector_Pickler_Vj pickler, Handle h) {
        // The node part, the root's loid array, is pickled first, and then the vector's own int
        // fields.
        _vj_pickle_com_bralevo_util_LargeVectorNode(pickler, h);
        h.put(pickler.capacity, capacity);
        h.put(pickler.count, count);
        h.put(pickler.hash, hash);
        h.put(pickler.height, height);
        h.put(pickler.node_size, node_size);
        h.put(pickler.root_max, root_max);
        h.put(pickler.root_size, root_size);
    }

    protected final void _vj_unpickle_com_bralevo_util_LargeVector(LargeVector_Pickler_Vj pickler, Handle h) {
        _vj_unpickle_com_bralevo_util_LargeVectorNode(pickler, h);
        capacity = h.get(pickler.capacity);
        count = h.get(pickler.count);
        hash = h.get(pickler.hash);
        height = h.get(pickler.height);
        node_size = h.get(pickler.node_size);
        root_max = h.get(pickler.root_max);
        root_size = h.get(pickler.root_size);
    }

    public void _vj_neighbors(TransSession session, JodList list) {
        super._vj_neighbors(session, list);
    }

    protected void vDelete() {
        if (!_vj_isDirty)      // mark the object as modified before changing it
            _vj_dirty();
        // delete the child nodes along with this vector
        _deleteNodes(loids, height);
    }

    public long _vj_getOid() {
        return oid;
    }

    public void _vj_setOid(long loid) {
        oid = loid;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_capacity() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_count() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_hash() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_height() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_node_size() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_oid() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_root_max() {
        return 128;
    }

    public static int _vj_flags_com_bralevo_util_LargeVector_root_size() {
        return 128;
    }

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
}
