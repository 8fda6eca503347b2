package com.bralevo.trans;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class JodTableStrong extends JodTable {

  /**
   * Keys are Long loids and values are Jods held strongly, so nothing here is ever collected until
   * it is removed.
   */
  HashMap strongly_referred_objects = new HashMap();

  /**
   * Use this variant of the cache when you want to always store
   * Jod objects in the cache with 'strong'(normal) references
   */
  public JodTableStrong() {}

  /**
   * Access the JVS Representation over its ID
   */
  public Jod get(Long key) {
    Jod jod = null;
    jod = (Jod) strongly_referred_objects.get(key);
    return jod;
  }

  /**
   * Place the tuple (key, jod) into the jod table
   * The value jod is 'Jod', i.e. the highest superclass of
   * all JVS classes
   */
  public void put(Long key, Jod jod) {
    strongly_referred_objects.put(key, jod);
  }

  /**
   * Delete an object from the cache
   */
  public void remove(Long key) {
    strongly_referred_objects.remove(key);
  }

  /**
   * Return an iterator over JVS Representations(Jodes)
   */
  public Iterator iterator() {
    Collection vals = strongly_referred_objects.values();
    return vals.iterator();
  }

  /**
   * The category is passed through untouched; the enumerator interprets it against the live map.
   */
  Enumeration iterator(int category) {
    return new CachedObjectsStrongEnumerator(strongly_referred_objects,
        category);
  }
}
