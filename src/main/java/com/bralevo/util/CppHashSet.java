package com.bralevo.util;

import com.bralevo.fund.Handle;
import com.bralevo.trans.Jod;
import com.bralevo.trans.JodList;
import com.bralevo.trans.SCO;
import com.bralevo.trans.TransSession;

import java.io.Serializable;

/**
 * Set backed by a CppHashMap whose keys are mapped to themselves; mutators mark the owning
 * persistent object dirty.
 */
public class CppHashSet extends SCO implements Cloneable, Serializable {

  protected CppHashMap map;

  /**
   * Constructs a new, empty set.
   */
  public CppHashSet() {
    map = new CppHashMap();
  }

  /**
   * Constructs a new set containing the elements in the specified set.
   */
  public CppHashSet(CppHashSet c) {
    // Twice the source size leaves room to copy elements in without immediate growth; for 10
    // elements the capacity is 20.
    map = new CppHashMap(2*c.size());
    addAll(c);
  }

  /**
   * Constructs a new, empty set.
   */
  public CppHashSet(int initialCapacity, float loadFactor) {
    map = new CppHashMap(initialCapacity, loadFactor);
  }

  /**
   * Constructs a new, empty set.
   */
  public CppHashSet(int initialCapacity) {
    map = new CppHashMap(initialCapacity);
  }

  /**
   * Returns an iterator for the elements in this set.
   */
  public CppHashMapIterator iterator() {
    return map.keys();
  }

  /**
   * Returns the number of elements in this set.
   */
  public int size() {
    return map.size();
  }

  /**
   * Returns <b>true</b> iff this set contains no elements.
   */
  public boolean isEmpty() {
    return map.isEmpty();
  }

  /**
   * Returns <b>true</b> iff this set contains the immutable <b>o</b>
   * element.
   */
  public boolean contains(Object o) {
    return map.containsKey(o);
  }

  /**
   * Adds the immutable <b>o</b> to this set iff it is not already in it.
   */
  public boolean add(Object o) {
    // Copying the owner to a local means one read serves both the null check and the call. The
    // owner is marked dirty before the map changes, even if the change turns out to be a no-op.
    Jod owner = _vj_owner;
    if (owner != null) owner._vj_dirty();
    // The final false argument is passed through to the map's internal put. A null result means
    // the key was absent, so the set changed.
    return map.internalPut(o, o, false) == null;
  }

  /**
   * Removes the entry for the specified immutable <b>o</b> element iff it is
   * in this set.
   */
  public boolean remove(Object o) {
    Jod owner = _vj_owner;
    if (owner != null) owner._vj_dirty();
    // Dirtying happens even when o is not present.
    return map.remove(o) != null;
  }

  /**
    * Removes all of the elements from this set.
    */
  public void clear() {
    Jod owner = _vj_owner;
    if (owner != null) owner._vj_dirty();
    map.clear();
  }

  /**
   * Returns a clone of this set. The elements themselves are not cloned.
   */
  public Object clone() {
    try {
        CppHashSet newSet = (CppHashSet) super.clone();
        // Copies the map so the two sets do not share entries; the element objects are shared.
        newSet.map = (CppHashMap)map.clone();
        return newSet;
        }
    catch (CloneNotSupportedException e) {
        // this shouldn't happen, since we are Cloneable
        throw new InternalError();
        }
    }

  /**
   * Compares the specified object with this set for equality.
   */
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof CppHashSet))
      return false;
    // The size check first lets equal sizes plus one-way containment prove equality.
    if (((CppHashSet)o).size() != size())
      return false;
    return containsAll((CppHashSet)o);
  }

  /**
   * Returns the hash code value for this set.
   */
  public int hashCode() {
    // The hash is a sum of element hashes, so it is independent of order and consistent with
    // equals; overflow simply wraps around.
    int h = 0;
    CppHashMapIterator e = iterator();
    while(e.hasNext()) {
      Object obj = e.next();
      // A null element would throw NullPointerException here.
      h += obj.hashCode();
    }
    return h;
  }

  /**
   * Returns an array containing all of the elements in this set.
   */
  public Object[] toArray() {
    // The array is sized from size(), so this relies on the iterator returning exactly size()
    // elements.
    Object[] result = new Object[size()];
    CppHashMapIterator e = iterator();
    int i = 0;
    while (e.hasNext())
      result[i++] = e.next();
    return result;
  }

  /**
   * Returns <b>true</b> iff this set contains all of the elements in the
   * specified set.
   */
  public boolean containsAll(CppHashSet c) {
    CppHashMapIterator e = c.iterator();
    while(e.hasNext()) {
      if (!contains(e.next())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Adds all of the elements in the specified set to this set.
   */
  public boolean addAll(CppHashSet c) {
    boolean modified = false;
    CppHashMapIterator e = c.iterator();
    while(e.hasNext()) {
      if (add(e.next())) {
        modified = true;
      }
    }
    return modified;
  }

  public static void _vj_neighbors(CppHashSet hashSet, Jod owner,
      TransSession session, JodList list) {
    if (hashSet == null) return;
    // Delegates neighbor collection to the map so persistent elements are handled there; a null
    // set contributes nothing.
    CppHashMap._vj_neighbors(hashSet.map, owner, session, list);
  }

  //----------------------------------------------------------------------------
  // Internal access
  //----------------------------------------------------------------------------

  CppHashSet(byte[] byteArr, int[] tableArr, int[] linksArr, TransSession s) {
      // These package constructors rebuild the map from stored key, table and links arrays, one
      // constructor per key element type.
      map = new CppHashMap(byteArr, tableArr, linksArr, s);
      }

  CppHashSet(short[] shortArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(shortArr, tableArr, linksArr, s);
      }

  CppHashSet(int[] intArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(intArr, tableArr, linksArr, s);
      }

  CppHashSet(long[] longArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(longArr, tableArr, linksArr, s);
      }

  CppHashSet(float[] floatArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(floatArr, tableArr, linksArr, s);
      }

  CppHashSet(double[] doubleArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(doubleArr, tableArr, linksArr, s);
      }

  CppHashSet(Handle[] handleArr, int[] tableArr, int[] linksArr, TransSession s) {
      map = new CppHashMap(handleArr, tableArr, linksArr, s);
      }

  int[] getTableArray() {
    return map.getTableArray();
  }

  int[] getLinksArray() {
    return map.getLinksArray();
  }

  byte[] getByteArray() {
    return map.getByteKeysArray();
  }

  short[] getShortArray() {
    return map.getShortKeysArray();
  }

  int[] getIntegerArray() {
    return map.getIntegerKeysArray();
  }

  long[] getLongArray() {
    return map.getLongKeysArray();
  }

  float[] getFloatArray() {
    return map.getFloatKeysArray();
  }

  double[] getDoubleArray() {
    return map.getDoubleKeysArray();
  }

  Handle[] getPObjectArray() {
    return map.getPObjectKeysArray();
  }

  Handle[] getPVirtualArray() {
    return map.getPVirtualKeysArray();
  }
}
