package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Boolean list kept as a whole boolean[]; every change reads the array, builds a new one and
 * writes it back with put.
 */
class MAttrBooleanList extends MAttr implements AttrBooleanList {
  public MAttrBooleanList(Session s, String name) {
    super(s, name);
    ac_type = Tu1b + Rlist;
  }

  String theDomain() {
    return "o_u1b";
  }

  /**
   * -2 distinguishes a list from a plain variable-length array, which uses -1.
   */
  int theRepfactor() {
    return -2;
  }

  /**
   * Uses the same buffer form as the boolean array attribute.
   */
  BufDesc sessionize(MSession s, XAttrTemp at) {
    return BufDesc.newBoolVstr(s, (boolean[]) at.o);
  }

  public String getAscii(Handle h) {
    boolean[] bs = h.get(this);
    return h.session().policy().convertBooleanArrayToAscii(bs);
  }

  public void putAscii(Handle h, String asciiStr) {
    boolean[] ba = h.session().policy().convertAsciiToBooleanArray(asciiStr);
    h.put(this, ba);
  }

  public Object getObject(Handle h) {
    boolean[] ba = (boolean[]) h.get(this);
    return h.session().policy().convertBooleanArrayToObject(ba);
  }

  public void putObject(Handle h, Object obj) {
    boolean[] ba = h.session().policy().convertObjectToBooleanArray(obj);
    h.put(this, ba);
  }

  /**
   * Returns the number of elements in the list, or 0 if the attribute holds
   * no array.
   */
  public int size(Handle h) {
    boolean[] ba = h.get(this);
    if (ba != null) {
      return ba.length;
    }
    return 0;
  }

  /**
   * Appends the specified Boolean to the end of the list.
   *
   * @return <tt>true</tt>
   */
  public boolean add(Handle h, Object b) {

    // size and get each read the attribute, so it is read twice; e.g. [true] plus false gives
    // [true, false].
    int length = size(h);
    boolean[] ba = (boolean[]) h.get(this);
    boolean[] new_ba = new boolean[length + 1];
    if (length > 0) {
      System.arraycopy(ba, 0, new_ba, 0, length);
    }
    // A null element throws NullPointerException and a non-Boolean throws ClassCastException,
    // before anything is written.
    new_ba[length] = ((Boolean) b).booleanValue();
    h.put(this, new_ba);
    return true;
  }

  /**
   * Inserts the specified Boolean at the specified position in the list.
   * Shifts the element currently at that position (if any) and any subsequent
   * elements to the right.
   *
   * @throws IndexOutOfBoundsException     index is out of range (<tt>index &lt;
   *                                       0 || index &gt; size()</tt>).
   */
  public void add(Handle h, Object b, int index) {
    // index == length is allowed and appends.
    int length = size(h);
    if (index < 0 || index > length) {
      throw new IndexOutOfBoundsException(index + "");
    }

    boolean[] ba = (boolean[]) h.get(this);
    boolean[] new_ba = new boolean[length + 1];
    int count = length - index;
    if (length > 0) {
      System.arraycopy(ba, 0, new_ba, 0, length);
      // Shifts the tail right by one inside the new array; e.g. [a,b,c] inserting at 1 gives
      // [a,a,b,c], then slot 1 is overwritten.
      System.arraycopy(new_ba, index, new_ba, index + 1, count);
    }
    new_ba[index] = ((Boolean) b).booleanValue();
    h.put(this, new_ba);
  }

  /**
   * Replaces the list with an empty one.
   */
  public void clear(Handle h) {
    // Writes an empty array, not null; size reports 0 for both.
    h.put(this, new boolean[0]);
  }

  /**
   * Returns the element at the specified position in the list as a Boolean.
   *
   * @throws IndexOutOfBoundsException index is out of range <tt>(index &lt; 0 ||
   *                                   index &gt;= size())</tt>.
   */
  public Object get(Handle h, int index) {

    int length = size(h);
    if (index < 0 || index >= length) {
      throw new IndexOutOfBoundsException(index + "");
    }
    boolean[] ba = (boolean[]) h.get(this);
    return new Boolean(ba[index]);
  }

  /**
   * Returns the index of the first element equal to the specified Boolean, or
   * -1 if the list does not contain it.
   */
  public int indexOf(Handle h, Object b) {
    int length = size(h);
    if (length > 0) {
      boolean[] ba = (boolean[]) h.get(this);
      for (int i = 0; i < length; i++) {
        Object o = new Boolean(ba[i]);
        // A non-Boolean argument throws ClassCastException here; a null argument never matches.
        if (o.equals((Boolean) b)) {
          return i;
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  /**
   * Returns the index of the last element equal to the specified Boolean, or
   * -1 if the list does not contain it.
   */
  public int lastIndexOf(Handle h, Object b) {
    int length = size(h);
    if (length > 0) {
      boolean[] ba = (boolean[]) h.get(this);
      for (int i = length - 1; i >= 0; i--) {
        Object o = new Boolean(ba[i]);
        if (o.equals((Boolean) b)) {
          return i;
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  /**
   * Returns <tt>true</tt> if the list contains no elements.
   */
  public boolean isEmpty(Handle h) {
    return size(h) == 0;
  }

  /**
   * Removes the first element equal to the specified Boolean, if present.
   *
   * @return <tt>true</tt> if an element was removed.
   * @throws ClassCastException            if the specified element is not a Boolean.
   * @throws NullPointerException          if the specified element is
   *                                       <tt>null</tt>.
   */
  public boolean remove(Handle h, Object object) {
    ((Boolean) object).booleanValue();
    int index = indexOf(h, (Boolean) object);
    if (index >= 0) {
      remove(h, index);
      return true;
    }
    return false;
  }

  /**
   * Removes the element at the specified position in the list and shifts any
   * subsequent elements to the left.
   *
   * @return the element previously at the specified position.
   * @throws IndexOutOfBoundsException     if the specified index is out of range
   *                                       (<tt>index &lt; 0 || index
   *                                       &gt;= size()</tt>).
   */
  public Object remove(Handle h, int index) {

    int length = size(h);
    if (index < 0 || index >= length) {
      throw new IndexOutOfBoundsException(index + "");
    }
    boolean[] ba = (boolean[]) h.get(this);
    boolean[] new_ba = new boolean[length - 1];
    // e.g. length 4, index 1: copy 1 leading and 2 trailing elements into an array of 3.
    int count = length - index - 1;
    System.arraycopy(ba, 0, new_ba, 0, index);
    System.arraycopy(ba, index + 1, new_ba, index, count);
    h.put(this, new_ba);
    // Read from the old array, which still holds the removed value.
    return new Boolean(ba[index]);
  }

  /**
   * Returns <tt>true</tt> if the list contains the specified Boolean.
   */
  public boolean contains(Handle h, Object b) {
    return indexOf(h, b) >= 0;
  }

  /**
   * Returns an Iterator over the elements of the list in order.  Its remove
   * method removes the corresponding element using remove(Handle, int).
   */
  public java.util.Iterator iterator(Handle h) {
    return new Itr(h);
  }

  /**
   * Returns an array containing all of the elements of the list, in order.
   */
  public Object[] toArray(Handle h) {
    // The iterator rereads the attribute on every step, so the list must not change in another way
    // during this loop.
    Boolean[] result = new Boolean[this.size(h)];
    java.util.Iterator e = this.iterator(h);
    int i = 0;
    while (e.hasNext()) {
      result[i] = (Boolean) e.next();
      i++;
    }
    return result;
  }


  private class Itr implements java.util.Iterator {

    /**
     * Index of element to be returned by subsequent call to next.
     */
    int cursor = 0;

    /**
     * Index of element returned by most recent call to next.  Reset to
     * -1 if this element is deleted by a call to remove.
     */
    int lastRet = -1;

    Handle handle;

    public Itr(Handle h) {
      super();
      this.handle = h;

    }

    /**
     * Returns <tt>true</tt> if the iteration has more elements.
     */
    public boolean hasNext() {
      // Size is read fresh each time, so changes made through remove are seen.
      return cursor != size(this.handle);
    }

    /**
     * Returns the next element in the iteration.
     *
     * @throws NoSuchElementException iteration has no more elements.
     */
    public Object next() {
      try {
        Object next = get(this.handle, cursor);
        lastRet = cursor++;
        return next;
      } catch (IndexOutOfBoundsException e) {
        // An index beyond the end turns into the exception Iterator requires.
        throw new java.util.NoSuchElementException();
      }
    }

    /**
     * Removes from the list the last element returned by the iterator.
     *
     * @throws IllegalStateException         if the <tt>next</tt> method has not
     *                                       yet been called, or the <tt>remove</tt> method has already been
     *                                       called after the last call to the <tt>next</tt> method.
     */
    public void remove() {
      if (lastRet == -1) {
        throw new IllegalStateException();
      }

      try {
        MAttrBooleanList.this.remove(this.handle, lastRet);
        // Always true after next, since lastRet is cursor - 1; stepping back keeps the next
        // element from being skipped.
        if (lastRet < cursor) {
          cursor--;
        }
        // Blocks a second remove until next is called again.
        lastRet = -1;
      } catch (IndexOutOfBoundsException e) {
        throw new
                java.util.NoSuchElementException();
      }
    }
  }
}
