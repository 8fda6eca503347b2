/*
 * Exposes a list-valued long attribute through list-style operations that read the whole long
 * array through a Handle, build a new array and store it back with h.put. The type code, set by
 * the constructor or by the as... methods, picks the domain name theDomain returns. The session's
 * policy converts the array to and from text and objects. Mutating calls replace the stored array
 * rather than editing it, and the inner iterator rereads size and elements from the handle on each
 * step.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrLongList extends MAttr implements AttrLongList {

    public MAttrLongList(Session s, String name) {
        super(s, name);
        // Default code; asUnsignedLongList, asTimestampList and asIntervalList overwrite it.
        ac_type = 269;
    }

    /**
     * Codes other than the four set in this class throw RuntimeException.
     */
    String theDomain() {
        switch (ac_type) {
        case 269:
            return "o_8b";
        case 270:
            return "o_u8b";
        case 273:
            return "o_timestamp";
        case 274:
            return "o_interval";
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
     * Mutates the type code in place and returns this for chaining.
     */
    public AttrLongList asUnsignedLongList() {
        ac_type = 270;
        return this;
    }

    public AttrLongList asTimestampList(){
        ac_type = 273;
        return this;
    }

    public AttrLongList asIntervalList(){
        ac_type = 274;
        return this;
    }

     public String getAscii(Handle h) {
        long[] longs = h.get(this);
        return h.session().policy().convertLongArrayToAscii(longs);
    }

    public void putAscii(Handle h, String asciiStr) {
        long[] longs = h.session().policy().convertAsciiToLongArray(asciiStr);
        h.put(this, longs);
    }

     public Object getObject(Handle h) {
        long[] longs = h.get(this);
        return h.session().policy().convertLongArrayToObject(longs);
    }

    public void putObject(Handle h, Object obj) {
        long[] longs = h.session().policy().convertObjectToLongArray(obj);
        h.put(this, longs);
    }

    /**
     * A null stored array counts as zero elements, so callers never need their own null check.
     */
    public int size(Handle h) {
        long[] arr = h.get(this);
        if (arr != null) {
            return arr.length;
        }
        return 0;
    }

    /**
     * Copies into an array one longer and sets the last slot. The copy is skipped for an empty or
     * null list. b must be a Long or the cast throws ClassCastException.
     */
    public boolean add(Handle h, Object b) {
        int length = size(h);
        long[] arr = h.get(this);
        long[] newArr = new long[length + 1];
        if (length > 0) {
            System.arraycopy(arr, 0, newArr, 0, length);
        }
        newArr[length] = ((Long)b).longValue();
        h.put(this, newArr);
        return true;
    }

    /**
     * index may equal size, which appends. Example: with [4,5] and index 0, the full copy gives
     * [4,5,0], and the overlapping arraycopy shifts both elements right to give [4,4,5]. Slot 0
     * then becomes b, giving [b,4,5].
     */
    public void add(Handle h, Object b, int index) {
        int length = size(h);
        if (index < 0 || index > length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        long[] arr = h.get(this);
        long[] newArr = new long[length + 1];
        int count = length - index;
        if (length > 0) {
            System.arraycopy(arr, 0, newArr, 0, length);
            System.arraycopy(newArr, index, newArr, index + 1, count);
        }
        newArr[index] = ((Long)b).longValue();
        h.put(this, newArr);
    }

    /**
     * Stores an empty array, which size reports as zero just like null.
     */
    public void clear(Handle h) {
       h.put(this, new long[0]);
    }

    /**
     * Indexes outside 0..size-1 throw IndexOutOfBoundsException carrying the index; otherwise the
     * element is returned boxed as a Long.
     */
    public Object get(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        long[] arr = h.get(this);
        return new Long(arr[index]);
    }

    /**
     * Boxes each element and compares with equals, so a null b returns -1. On a non-empty list, a
     * non-Long b throws ClassCastException; an Integer with the same value does not match.
     */
    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            long[] arr = h.get(this);
            for (int i = 0; i < length; i++) {
                if ((new Long(arr[i])).equals((Long) b))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Same comparison as indexOf, scanning from the end so the last match is reported.
     */
    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            long[] arr = h.get(this);
            for (int i = length - 1; i >= 0; i--) {
                if ((new Long(arr[i])).equals((Long) b))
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
     * Removes only the first occurrence located by indexOf and reports whether one existed.
     */
    public boolean remove(Handle h, Object object) {
        long v = ((Long)object).longValue();
        int index = indexOf(h, (Long) object);
        if (index >= 0) {
            remove(h, index);
            return true;
        }
        return false;
    }

    /**
     * Copies the elements before and after index into an array one shorter. Example: [4,5,6] with
     * index 2 copies [4,5] and zero trailing elements, stores [4,5] and returns 6 from the old
     * array.
     */
    public Object remove(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index + "");
        }
        long[] arr = h.get(this);
        long[] newArr = new long[length - 1];
        int count = length - index - 1;
        System.arraycopy(arr, 0, newArr, 0, index);
        System.arraycopy(arr, index + 1, newArr, index, count);
        h.put(this, newArr);
        return new Long(arr[index]);
    }

    public boolean contains(Handle h, Object b) {
        return indexOf(h, b) >= 0;
    }

    public Iterator iterator(Handle h) {
        return new Itr(h);
    }

    /**
     * The result's runtime type is Long[], filled in list order through the iterator.
     */
    public Object[] toArray(Handle h) {
        Long[] result = new Long[size(h)];
        Iterator e = iterator(h);
        for (int i = 0; e.hasNext(); i++) {
            result[i] = (Long) e.next();
        }
        return result;
    }

    /**
     * Holds positions and the handle, not the array, so every call sees the list as currently
     * stored.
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
         * Uses the live size, so elements added during iteration are visited too.
         */
        public boolean hasNext() {
            return cursor != size(handle);
        }

        /**
         * Converts the IndexOutOfBoundsException that get raises at the end into
         * NoSuchElementException. cursor advances only after get succeeds.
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
         * Valid once per next. Because lastRet is always below cursor after next, cursor steps
         * back one so the element that moved into the removed slot is returned next. Example:
         * cursor 3 and lastRet 2 become cursor 2 and lastRet -1.
         */
        public void remove() {
            if (lastRet == -1)
                throw new IllegalStateException();

            try {
                MAttrLongList.this.remove(handle, lastRet);
                if (lastRet < cursor)
                    cursor--;
                lastRet = -1;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }
    }

}
