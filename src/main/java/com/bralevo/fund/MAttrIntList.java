/*
 * Exposes a list-valued integer attribute through list-style operations that read the whole int
 * array through a Handle, build a new array and store it back with h.put. The type code, set by
 * the constructor or by the as... methods, selects the domain name theDomain returns. The
 * session's policy converts the array to and from text and objects. Every mutating call replaces
 * the stored array instead of editing it, and the inner iterator rereads size and elements from
 * the handle on each step, so it sees changes made through it.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrIntList extends MAttr implements AttrIntList {

    public MAttrIntList(Session s, String name) {
        super(s, name);
        // Default type code. asUnsignedIntList, asDateList and asTimeList overwrite it, and
        // theDomain accepts only these four codes.
        ac_type = 263;
    }

    /**
     * Maps the current type code to its domain name; any other code throws RuntimeException.
     */
    String theDomain() {
        switch (ac_type) {
        case 262:
            return "o_u4b";
        case 263:
            return "o_4b";
        case 271:
            return "o_date";
        case 272:
            return "o_time";
        }
        throw new RuntimeException();
    }

    int theRepfactor() {
        return -2;
    }

    BufDesc sessionize(MSession s, XAttrTemp temp) {
        return BufDesc.new4bVstr(s, (int[]) temp.o);
    }

    /**
     * Changes this instance's type code in place and returns the same object, so the call can be
     * chained after construction. Every later theDomain call reflects it.
     */
    public AttrIntList asUnsignedIntList() {
        ac_type = 262;
        return this;
    }

    public AttrIntList asDateList() {
        ac_type = 271;
        return this;
    }

    public AttrIntList asTimeList() {
        ac_type = 272;
        return this;
    }

    public String getAscii(Handle h) {
        int[] ints = h.get(this);
        return h.session().policy().convertIntArrayToAscii(ints);
    }

    public void putAscii(Handle h, String asciiStr) {
        int[] ints = h.session().policy().convertAsciiToIntArray(asciiStr);
        h.put(this, ints);
    }

    public Object getObject(Handle h) {
        int[] ints = h.get(this);
        return h.session().policy().convertIntArrayToObject(ints);
    }

    public void putObject(Handle h, Object obj) {
        int[] ints = h.session().policy().convertObjectToIntArray(obj);
        h.put(this, ints);
    }

    /**
     * A null array read from the handle counts as an empty list, so the other methods can call
     * size first and need no null check of their own.
     */
    public int size(Handle h) {
        int[] arr = h.get(this);
        if (arr != null) {
            return arr.length;
        }
        return 0;
    }

    /**
     * Appends by copying into an array one longer. The copy is skipped when the list is empty,
     * which also covers a null stored array. b must be an Integer or the cast throws
     * ClassCastException.
     */
    public boolean add(Handle h, Object b) {
        int length = size(h);
        int[] arr = h.get(this);
        int[] newArr = new int[length + 1];
        if (length > 0) {
            System.arraycopy(arr, 0, newArr, 0, length);
        }
        newArr[length] = ((Integer)b).intValue();
        h.put(this, newArr);
        return true;
    }

    /**
     * index may equal size, which appends. Example: with [7,8,9] and index 1, the full copy gives
     * [7,8,9,0], and the overlapping arraycopy moves two elements right to give [7,8,8,9]. Slot 1
     * is then set, giving [7,b,8,9].
     */
    public void add(Handle h, Object b, int index) {
        int length = size(h);
        if (index < 0 || index > length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        int[] arr = h.get(this);
        int[] newArr = new int[length + 1];
        int count = length - index;
        if (length > 0) {
            System.arraycopy(arr, 0, newArr, 0, length);
            System.arraycopy(newArr, index, newArr, index + 1, count);
        }
        newArr[index] = ((Integer)b).intValue();
        h.put(this, newArr);
    }

    /**
     * Stores an empty array rather than null; size treats both as zero.
     */
    public void clear(Handle h) {
        h.put(this, new int[0]);
    }

    /**
     * Boxes the element. Indexes outside 0..size-1 throw IndexOutOfBoundsException with the index
     * as the message.
     */
    public Object get(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        int[] arr = h.get(this);
        return new Integer(arr[index]);
    }

    /**
     * Boxes each element and calls equals, so a null b never matches and the result is -1. On a
     * non-empty list, a b that is not an Integer throws ClassCastException.
     */
    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            int[] arr = h.get(this);
            for (int i = 0; i < length; i++) {
                if ((new Integer(arr[i])).equals((Integer) b))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Uses the same comparison as indexOf but scans from the end, so the highest matching index
     * wins.
     */
    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            int[] arr = h.get(this);
            for (int i = length - 1; i >= 0; i--) {
                if ((new Integer(arr[i])).equals((Integer) b))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    public boolean isEmpty(Handle h) {
        return size(h) == 0;
    }

    /**
     * Removes only the first match that indexOf finds.
     */
    public boolean remove(Handle h, Object object) {
        int v = ((Integer)object).intValue();
        int index = indexOf(h, (Integer) object);
        if (index >= 0) {
            remove(h, index);
            return true;
        }
        return false;
    }

    /**
     * Builds an array one shorter from the parts before and after index. Example: [7,8,9] with
     * index 1 copies [7] and then [9] to give [7,9], and returns 8 read from the old array still
     * held locally.
     */
    public Object remove(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        int[] arr = h.get(this);
        int[] newArr = new int[length - 1];
        int count = length - index - 1;
        System.arraycopy(arr, 0, newArr, 0, index);
        System.arraycopy(arr, index + 1, newArr, index, count);
        h.put(this, newArr);
        return new Integer(arr[index]);
    }

    public boolean contains(Handle h, Object b) {
        return indexOf(h, b) >= 0;
    }

    public Iterator iterator(Handle h) {
        return new Itr(h);
    }

    /**
     * The result's runtime type is Integer[], filled in list order through the iterator.
     */
    public Object[] toArray(Handle h) {
        Integer[] result = new Integer[size(h)];
        Iterator e = iterator(h);
        for (int i = 0; e.hasNext(); i++) {
            result[i] = (Integer) e.next();
        }
        return result;
    }

    /**
     * Keeps only positions and the handle, not the array, so each call works on the list as
     * currently stored.
     */
    private class Itr implements Iterator {
        /**
         * Index of element to be returned by subsequent call to next.
         */
        int cursor = 0;

        /**
         * Index of element returned by most recent call to next.
         * Reset to -1 if this element is deleted by a call
         * to remove.
         */
        int lastRet = -1;

        /**
         * The handle on which this iterator is currently open
         */
        Handle handle;

        public Itr(Handle h) {
            handle = h;
        }

        /**
         * Compares against the live size, so elements appended during iteration are also visited.
         */
        public boolean hasNext() {
            return cursor != size(handle);
        }

        /**
         * Turns the index error that get raises past the end into the NoSuchElementException that
         * Iterator requires. cursor advances only when get succeeds.
         */
        public Object next() {
            try {
                Object next = get(handle, cursor);
                lastRet = cursor++;
                return next;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        /**
         * Allowed once per next call. Removing the element before the cursor moves cursor back one
         * so the following element is not skipped. Example: after next returns index 2, cursor is
         * 3; removal shifts later elements down and cursor becomes 2.
         */
        public void remove() {
            if (lastRet == -1)
                throw new IllegalStateException();

            try {
                MAttrIntList.this.remove(handle, lastRet);
                if (lastRet < cursor)
                    cursor--;
                lastRet = -1;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }
    }

}
