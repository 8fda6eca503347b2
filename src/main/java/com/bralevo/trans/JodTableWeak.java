package com.bralevo.trans;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * This class provides a weak hashtable. With this hashtable the
 * garbage collector can remove Jod objects if there is no more
 * strong references. There is no need to remove an unused Jod
 * object explicity from the hashtable because the underlying
 * java.util.WeakHashmap works with weak references.
 */
public class JodTableWeak extends JodTable {

  /**
   * Keys are held weakly by the map and values are wrapped in WeakReference, so an entry can
   * vanish once nothing else holds its key or its Jod.
   */
  WeakHashMap weakly_referred_objects = new WeakHashMap(101);

  /**
   * Use this variant of the cache when you want to always store
   * Jod objects in the cache with 'weak' references.
   */
  public JodTableWeak() {}

  /**
   * Access the JVS Representation over its ID
   */
  public Jod get(Long key) {
    Jod jod = null;
    // A present key can still yield null here when the referent has been collected.
    Reference ref = (Reference) weakly_referred_objects.get(key);
    if (ref != null) {
      jod = (Jod) ref.get();
    }
    return jod;
  }

  /**
   * Place the tuple (key, jod) into the jod table
   * The value jod is 'Jod', i.e. the highest superclass of
   * all JVS classes
   */
  public void put(Long key, Jod jod) {
    // Wrapping is required because get and the iterators cast every value to Reference.
    weakly_referred_objects.put(key, new WeakReference(jod));
  }

  /**
   * Delete an object from the cache
   */
  public void remove(Long key) {
    weakly_referred_objects.remove(key);
  }

  /**
   * Return an iterator over JVS Representations(Jodes)
   */
  public Iterator iterator() {
    return new CachedObjectsIterator();
  }

  Enumeration iterator(int category) {
    return new CachedObjectsWeakEnumerator(weakly_referred_objects, category);
  }

  /**
   * Walks the live values view of the weak map; next may return null for a collected Jod, so
   * callers must tolerate null elements.
   */
  class CachedObjectsIterator implements Iterator {

    Iterator iterator;

    CachedObjectsIterator() {
      Collection t = weakly_referred_objects.values();
      iterator = t.iterator();
    }

    public boolean hasNext() {
      return iterator.hasNext();
    }

    public Object next() {
      Object result = null;
      Reference ref = (Reference) iterator.next();
      if (ref != null)
        result = ref.get();
      return result;
    }

    /**
     * Removes from the underlying weak map itself, not from a copy.
     */
    public void remove() {
      iterator.remove();
    }
  }

}
