package com.bralevo.trans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache holding strong references to the maxSize most recently used
 * entries; the least recently used entry is dropped when it is full.
 */
public class LRUCache {

  private final int maxSize;

  private final LinkedHashMap map;

  public LRUCache(int maxSize) {
    this.maxSize = maxSize;
    // Access order, so get moves an entry to the most recently used end.
    this.map = new LinkedHashMap(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry eldest) {
        // Checked after each put; once size passes maxSize the least recently used entry goes, so
        // a maxSize of zero or less keeps nothing.
        return size() > LRUCache.this.maxSize;
      }
    };
  }

  public synchronized Object get(Object key) {
    return map.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    return map.put(key, value);
  }

  public synchronized Object remove(Object key) {
    return map.remove(key);
  }
}
