/*
 * Iteration contract returned by CppHashSet.iterator; callers check hasNext before each next.
 */
package com.bralevo.util;

public interface CppHashMapIterator {
  public boolean hasNext();
  public Object next();
}
