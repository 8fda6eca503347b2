/*
 * Presents a double attribute stored on a handle as a list of Double objects. Each mutation reads
 * the full array through the Handle, builds a new array one element longer or shorter and writes
 * it back with h.put. A null stored array is treated as an empty list. The inner iterator tracks a
 * cursor over the live size and removes through the outer remove method.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrDoubleList extends MAttr implements AttrDoubleList {

    public MAttrDoubleList(Session s, String name) {
        super(s, name);
        ac_type = 265;
    }

    String theDomain() {
        return "o_double";
    }

    int theRepfactor() {
        // Returns -2, whereas the array form of this attribute returns -1.
        return -2;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // Packs the double[] held in the temp's object field, as the array class does.
        return BufDesc.newDoubleVstr(s, (double[]) at.o);
    }

    /**
     * @see AttrBase#getAscii(Handle)
      */
    public String getAscii(Handle h) {
        double[] da = h.get(this);
        return h.session().policy().convertDoubleArrayToAscii(da);
    }

    /**
     * @see AttrBase#putAscii(Handle,String)
     */
    public void putAscii(Handle h, String asciiStr) {
        double[] da = h.session().policy().convertAsciiToDoubleArray(asciiStr);
        h.put(this, da);
    }

    /**
     * @see Attr#getObject
     */
    public Object getObject(Handle h) {
        double[] ds = h.get(this);
        return h.session().policy().convertDoubleArrayToObject(ds);
    }

    /**
     * @see Attr#putObject
      */
    public void putObject(Handle h, Object obj) {
        double[] da = h.session().policy().convertObjectToDoubleArray(obj);
        h.put(this, da);
    }

    public int size(Handle h) {
        double[] ba = h.get(this);
        // A null array counts as zero elements, so the other methods never index into null.
        return (ba != null) ? ba.length : 0;
    }

    public boolean add(Handle h, Object b) {
        int length = size(h);
        double[] ba = h.get(this);
        double[] new_ba = new double[length + 1];
        if(length > 0)
            System.arraycopy(ba, 0, new_ba, 0, length);
        // The element must be a non-null Double; other types fail the cast, and null fails
        // unboxing before the store.
        new_ba[length] = ((Double)b).doubleValue();
        h.put(this, new_ba);
        return true;
    }

    public void add(Handle h, Object b, int index) {
        int length = size(h);
        // An index equal to length is allowed and appends at the end.
        if(index < 0 || index > length) {
            throw new IndexOutOfBoundsException(index+"");
        }
        double[] ba = h.get(this);
        double[] new_ba = new double[length + 1];
        int count = length - index;
        if(length > 0) {
            // Copies the whole array and then shifts the tail right by one: [1.0,2.0,3.0] with
            // index 1 becomes [1.0,2.0,2.0,3.0], and slot 1 is then overwritten.
            System.arraycopy(ba, 0, new_ba, 0, length);
            System.arraycopy(new_ba, index, new_ba, index + 1, count);
        }
        new_ba[index] = ((Double)b).doubleValue();
        h.put(this, new_ba);
    }

    public void clear(Handle h) {
        h.put(this, new double[0]);
    }

    public Object get(Handle h, int index) {
        int length = size(h);
        if(index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index+"");
        }
        double[] ba = h.get(this);
        return new Double(ba[index]);
    }

    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if(length > 0) {
            double[] ba = h.get(this);
            for(int i = 0; i < length; ++i)
                if (new Double(ba[i]).equals((Double)b)) return i;
            return -1;
        } else {
            return -1;
        }
    }

    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if(length > 0) {
            double[] ba = h.get(this);
            for(int i = length - 1; i >= 0; --i)
                if (new Double(ba[i]).equals((Double)b)) return i;
            return -1;
        } else {
            return -1;
        }
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    public boolean remove(Handle h, Object object) {
        double b = ((Double)object).doubleValue();
        // Removes only the first match; later duplicates remain.
        int index = indexOf(h, (Double)object);
        if(index >= 0) {
            remove(h, index);
            return true;
        }
        return false;
    }

    public Object remove(Handle h, int index) {
        int length = size(h);
        if(index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index+"");
        }
        double[] ba = h.get(this);
        double[] new_ba = new double[length - 1];
        // For [1.0,2.0,3.0,4.0] and index 1, count is 2, which gives [1.0,3.0,4.0].
        int count = length - index - 1;
        System.arraycopy(ba, 0, new_ba, 0, index);
        System.arraycopy(ba, index + 1, new_ba, index, count);
        h.put(this, new_ba);
        return new Double(ba[index]);
    }

    public boolean contains(Handle h, Object b) {
        return (indexOf(h, b)>= 0);
    }

    public Iterator iterator(Handle h) {
        return new Itr(h);
    }

    public Object[] toArray(Handle h) {
        // The result length is fixed here, before the iterator walks the elements.
        Double[] result = new Double[size(h)];
        Iterator e = iterator(h);
        for(int i = 0; e.hasNext(); i++)
            result[i] = (Double)e.next();
        return result;
    }

    private class Itr implements Iterator {
        int cursor = 0;
        int lastRet = -1;
        Handle handle;

        public Itr(Handle h) {
            handle = h;
        }

        public boolean hasNext(){
            // Compares with the current size each time, so removals through the same handle are
            // reflected.
            return cursor != size(handle);
        }

        public Object next() {
            try {
                Object next = get(handle, cursor);
                lastRet = cursor++;
                return next;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            // A second remove without a next in between is rejected, because lastRet is reset
            // below.
            if(lastRet == -1)
                throw new IllegalStateException();

            try {
                MAttrDoubleList.this.remove(handle, lastRet);
                // After next, lastRet is always below the cursor, so the cursor moves back onto
                // the element that shifted into the removed slot.
                if(lastRet < cursor)
                    cursor--;
                lastRet = -1;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

    }

}
