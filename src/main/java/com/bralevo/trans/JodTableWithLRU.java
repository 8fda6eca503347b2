package com.bralevo.trans;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides an alternative way to provide weakly
 * or strongly referred JODes.  I.e. there are hot objects
 * where you want to keep the strong references but there are
 * other classes where you do not want to bother the garbage
 * collector. A LRUCache is also provided.
 */
public class JodTableWithLRU extends JodTable {

  /**
   * The table for first level caching.
   */
  private JodTable cache;

  /**
   * For each class name provide an LRU cache.
   */
  private Map classToLRUCaches = new HashMap();

  /**
   * Every value in the map must be an Integer, or the cast throws ClassCastException. A size is
   * given per fully qualified class name, matched against getClass().getName() of each Jod. An
   * example is "pkg.Foo" mapped to 50.
   */
  public JodTableWithLRU(JodTable aCache, Map classNamesWithCacheSizes) {

    this.cache = aCache;
    Iterator iter = classNamesWithCacheSizes.entrySet().iterator();

    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      String className = (String) entry.getKey();
      int lruSize = ((Integer) entry.getValue()).intValue();
      classToLRUCaches.put(className, new LRUCache(lruSize));
    }
  }

  /**
   * Access the JVS Representation over its ID
   */
  public Jod get(Long key) {

    // The wrapped table stays the source of truth; the LRU caches only add extra references to
    // recently used Jods of the configured classes.
    Jod jod = cache.get(key);

    if (jod != null) {
      String className = jod.getClass().getName();

      LRUCache lruCache = (LRUCache) classToLRUCaches.get(className);

      if (lruCache != null) {
        Object lruValue = lruCache.get(key);
        // A Jod that was evicted from the LRU is put back on access; hits that are already present
        // are not reinserted.
        if (lruValue == null) {
          lruCache.put(key, jod);
        }
      }
    }
    return jod;
  }

  /**
   * Place the tuple (key, jod) into the jod table
   * The value jod is 'Jod', i.e. the highest superclass of
   * all JVS classes
   */
  public void put(Long key, Jod jod) {

    cache.put(key, jod);

    // A null jod is stored in the wrapped table but never reaches an LRU.
    if (jod != null) {
      String className = jod.getClass().getName();

      LRUCache lruCache = (LRUCache) classToLRUCaches.get(className);

      if (lruCache != null) {
        lruCache.put(key, jod);
      }
    }
  }

  /**
   * Delete an object from the cache
   */
  public void remove(Long key) {

    // The Jod has to be looked up before cache.remove, because its class picks the LRU cache;
    // after removal the class is unknown. If the Jod is already gone, for example collected from a
    // weak table, its LRU entry stays behind.
    Jod jod = cache.get(key);

    if (jod != null) {
      String className = jod.getClass().getName();
      LRUCache lruCache = (LRUCache) classToLRUCaches.get(className);
      if (lruCache != null) {
        lruCache.remove(key);
      }
    }
    cache.remove(key);
  }

  /**
   * Return an iterator over JVS Representations(Jodes)
   */
  public Iterator iterator() {
    return cache.iterator();
  }

  public Enumeration iterator(int category) {
    return cache.iterator(category);
  }
}
