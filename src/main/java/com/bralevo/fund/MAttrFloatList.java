/*
 * Keeps a list of floats as one float-array attribute on a Handle and offers list operations over
 * it. Each mutator reads the current array with h.get(this), builds a new array of the changed
 * length, and writes it back with h.put(this, ...), so no element is changed in place. A null
 * stored value counts as an empty list. The index-based methods check bounds against size first.
 * Text and object forms go through the session policy's conversions, and sessionize wraps a raw
 * float[] into a BufDesc.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrFloatList extends MAttr implements AttrFloatList {

    public MAttrFloatList(Session s, String name) {
        super(s, name);
        ac_type = 264;
    }

    String theDomain() {
        return "o_float";
    }

    int theRepfactor() {
        return -2;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.newFloatVstr(s, (float[]) at.o);
    }

    public String getAscii(Handle h) {
        float[] fa = h.get(this);
        return h.session().policy().convertFloatArrayToAscii(fa);
    }

    public void putAscii(Handle h, String asciiStr) {
        float[] fa = h.session().policy().convertAsciiToFloatArray(asciiStr);
        h.put(this, fa);
    }

    public Object getObject(Handle h) {
        float[] fs = h.get(this);
        return h.session().policy().convertFloatArrayToObject(fs);
    }

    public void putObject(Handle h, Object obj) {
        float[] fa = h.session().policy().convertObjectToFloatArray(obj);
        h.put(this, fa);
    }

    /**
     * A null stored value gives 0, so an attribute with nothing stored yet behaves as an empty
     * list.
     */
    public int size(Handle h) {
        float[] ba = h.get(this);
        if (ba != null)
            return ba.length;
        else
            return 0;
    }

    /**
     * Appends by copying into an array one slot longer. b must be a Float: any other type throws
     * ClassCastException, and null throws NullPointerException on unboxing. The method always
     * returns true.
     */
    public boolean add(Handle h, Object b) {
        int length = size(h);
        float[] ba = h.get(this);
        float[] new_ba = new float[length + 1];
        if (length > 0) {
            System.arraycopy(ba, 0, new_ba, 0, length);
        }
        new_ba[length] = ((Float) b).floatValue();
        h.put(this, new_ba);
        return true;
    }

    /**
     * index may equal length, which appends. Example: [a,b,c] with index 1 gives count 2; the full
     * copy makes [a,b,c,0], the shift moves slots 1-2 to 2-3 giving [a,b,b,c], and the final write
     * yields [a,x,b,c].
     */
    public void add(Handle h, Object b, int index) {
        int length = size(h);
        if (index < 0 || index > length)
            throw new IndexOutOfBoundsException(index + "");

        float[] ba = h.get(this);
        float[] new_ba = new float[length + 1];
        int count = length - index;
        if (length > 0) {
            System.arraycopy(ba, 0, new_ba, 0, length);
            // System.arraycopy handles an overlapping source and destination in the same array as
            // if through a temporary copy, so shifting right does not smear one value across the
            // slots.
            System.arraycopy(new_ba, index, new_ba, index + 1, count);
        }
        new_ba[index] = ((Float) b).floatValue();
        h.put(this, new_ba);
    }

    /**
     * Stores an empty array rather than null, though size reports 0 for both.
     */
    public void clear(Handle h) {
        h.put(this, new float[0]);
    }

    public Object get(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException(index + "");

        float[] ba = h.get(this);
        return new Float(ba[index]);
    }

    /**
     * Matches with Float.equals, which compares bit patterns. A stored NaN is found by a NaN
     * argument, but 0.0f and -0.0f do not match each other. Returns -1 when there is no match or
     * the list is empty.
     */
    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            float[] ba = h.get(this);
            for (int i = 0; i < length; i++) {
                if (new Float(ba[i]).equals((Float) b))
                    return i;
            }
            return -1;
        } else
            return -1;
    }

    /**
     * Uses the same Float.equals rule as indexOf but scans from the end, so it returns the highest
     * matching index.
     */
    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            float[] ba = h.get(this);
            for (int i = length - 1; i >= 0; i--) {
                if (new Float(ba[i]).equals((Float) b))
                    return i;
            }
            return -1;
        } else
            return -1;
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    public boolean remove(Handle h, Object object) {
        // rejects null and non-Float arguments
        ((Float) object).floatValue();
        int index = indexOf(h, (Float)object);
        if (index >= 0) {
            remove(h, index);
            return true;
        } else
            return false;
    }

    /**
     * Example: [a,b,c,d] with index 2 gives count 1. The first copy takes a and b, the second puts
     * d in slot 2, giving [a,b,d]. The removed value c is read from the old array after the put.
     */
    public Object remove(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException(index + "");

        float[] ba = h.get(this);
        float[] new_ba = new float[length - 1];
        int count = length - index - 1;
        System.arraycopy(ba, 0, new_ba, 0, index);
        System.arraycopy(ba, index + 1, new_ba, index, count);
        h.put(this, new_ba);
        return new Float(ba[index]);
    }

    public boolean contains(Handle h, Object b) {
        return (indexOf(h, b) >= 0);
    }

    /**
     * Iterator that re-reads the attribute through size and get on every call, so it sees changes
     * written through the handle. cursor is the next index to return, and lastRet is the index
     * last returned, or -1 before next or after a remove.
     */
    private class Itr implements Iterator {
        int cursor = 0;
        int lastRet = -1;
        Handle handle;

        public Itr(Handle h) {
            this.handle = h;
        }

        public boolean hasNext() {
            return cursor != size(handle);
        }

        public Object next() {
            try {
                Object next = get(handle, cursor);
                // The cursor advances only after get succeeds, so a failing next leaves the
                // position unchanged.
                lastRet = cursor++;
                return next;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            if (lastRet == -1)
                throw new IllegalStateException();
            try {
                MAttrFloatList.this.remove(handle, lastRet);
                // Removing shifts later elements left, so the cursor steps back to keep pointing
                // at the element after the removed one. Resetting lastRet makes a second remove
                // without a next throw IllegalStateException.
                if (lastRet < cursor)
                    cursor--;
                lastRet = -1;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }


    }

    public Iterator iterator(Handle h) {
        return new Itr(h);
    }

    /**
     * The array is sized from size before iterating and filled with boxed Float values from the
     * iterator.
     */
    public Object[] toArray(Handle h) {
        Float[] result = new Float[size(h)];
        Iterator e = iterator(h);
        for (int i = 0; e.hasNext(); i++)
            result[i] = (Float) e.next();
        return result;
    }

}
