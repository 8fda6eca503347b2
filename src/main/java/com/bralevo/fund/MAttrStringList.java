/*
 * Presents a stored array of strings as a list that is read and written through a Handle. Each
 * change fetches the full array, builds a new array of the changed length and stores it back with
 * h.put, so the stored value is the only state. Matching uses String.equals, and a null argument
 * matches null elements. ASCII and Object conversions go to the session policy, and the inner
 * iterator works by index through get and remove.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of AttrStringList API.
 */
class MAttrStringList extends MAttr implements AttrStringList {

    /**
     * Constructor.
     */
    public MAttrStringList(Session s, String name) {
        super(s, name);
        ac_type = 257;
    }

    /**
     * Provide type domain name for this attribute.
     */
    String theDomain() {
        return "char";
    }

    /**
     * Repfactor for this attribute type.
     */
    int theRepfactor() {
        return -2;
    }

    /**
     * Convert XAttrTemp to BufDesc in context of session s.
     */
    BufDesc sessionize(MSession s, XAttrTemp o) {
        // o.o must hold a String[] for the cast to succeed.
        return BufDesc.newStringVstr(s, (String[]) o.o);
    }

    public String getAscii(Handle h) {
        String[] value = (String[]) h.get(this);
        return h.session().policy().convertStringListToAscii(value);
    }

    public void putAscii(Handle h, String value) {
        String[] value2 = h.session().policy().convertAsciiToStringList(value);
        h.put(this, value2);
    }

    public Object getObject(Handle h) {
        String[] value = (String[]) h.get(this);
        return h.session().policy().convertStringListToObject(value);
    }

    public void putObject(Handle h, Object o) {
        String[] value = h.session().policy().convertObjectToStringList(o);
        h.put(this, value);
    }

    public int size(Handle h) {
        String[] data = (String[]) h.get(this);
        if (data != null) return data.length;
        else return 0;
    }

    public boolean add(Handle h, Object o) {
        int L = size(h);
        String[] data = (String[]) h.get(this);
        String[] new_data = new String[L + 1];
        // o must be a String or null; for example ["a","b"] plus "c" is stored as ["a","b","c"].
        if (L > 0) System.arraycopy(data, 0, new_data, 0, L);
        new_data[L] = (String) o;
        h.put(this, new_data);
        return true;
    }

    public void add(Handle h, Object o, int i) {
        int L = size(h);
        if (i < 0 || i > L) throw new IndexOutOfBoundsException(i + "");
        String[] data = (String[]) h.get(this);
        String[] new_data = new String[L + 1];
        int k = L - i;
        if (L > 0) {
            // Copies everything, then shifts the k elements from i rightward inside the new array.
            // For ["a","b","c"] and i=1, "b" and "c" move to slots 2 and 3, and slot 1 takes o.
            System.arraycopy(data, 0, new_data, 0, L);
            System.arraycopy(new_data, i, new_data, i + 1, k);
        }
        new_data[i] = (String) o;
        h.put(this, new_data);
    }

    public void clear(Handle h) {
        String[] new_data = new String[0];
        h.put(this, new_data);
    }

    public Object get(Handle h, int i) {
        int L = size(h);
        if (i < 0 || i >= L) throw new IndexOutOfBoundsException(i + "");
        String[] data = (String[]) h.get(this);
        return data[i];
    }

    public int indexOf(Handle h, Object o) {
        int L = size(h), i;
        if (L > 0) {
            String[] data = (String[]) h.get(this);
            // A null argument matches only null elements; otherwise String.equals is used, so a
            // non-String o fails the cast.
            for (i = 0; i < L; i++)
                if (o == null ? data[i] == null : ((String) o).equals(data[i])) return i;
            return -1;
        }
        return -1;
    }

    public int lastIndexOf(Handle h, Object o) {
        int L = size(h), i;
        if (L > 0) {
            String[] data = (String[]) h.get(this);
            // Scans from the end so the last match is returned, with the same null handling as
            // indexOf.
            for (i = L - 1; i >= 0; i--)
                if (o == null ? data[i] == null : ((String) o).equals(data[i])) return i;
            return -1;
        }
        return -1;
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    public boolean remove(Handle h, Object o) {
        String s = (String) o;
        int i = indexOf(h, s);
        if (i >= 0) {
            remove(h, i);
            return true;
        }
        return false;
    }

    public Object remove(Handle h, int i) {
        int L = size(h);
        if (i < 0 || i >= L) throw new IndexOutOfBoundsException(i + "");
        String[] data = (String[]) h.get(this);
        String[] new_data = new String[L - 1];
        // For ["a","b","c"] and i=1, slot 0 is kept and k=1 element ("c") moves into slot 1,
        // giving ["a","c"]. "b" is returned from the array read before the put.
        int k = L - i - 1;
        System.arraycopy(data, 0, new_data, 0, i);
        System.arraycopy(data, i + 1, new_data, i, k);
        h.put(this, new_data);
        return data[i];
    }

    public boolean contains(Handle h, Object o) {
        return (indexOf(h, o) >= 0);
    }

    public Iterator iterator(Handle h) {
        Itr i = new Itr(h);
        return i;
    }

    public Object[] toArray(Handle h) {
        // Returns whatever array the handle gives, with no copy made here, so a missing stored
        // value yields null.
        return (String[]) h.get(this);
    }

    private class Itr implements Iterator {

        int cursor = 0; // index of next element to return
        int lastRet = -1; // index of last element returned, -1 if no such
        Handle handle;

        public Itr(Handle h) {
            this.handle = h;
        }

        public boolean hasNext() {
            return (cursor != size(handle));
        }

        public Object next() {
            try {
                // When get fails its bounds check past the end, the failure becomes the
                // NoSuchElementException that Iterator requires.
                Object next = (Object) get(handle, cursor);
                lastRet = cursor++;
                return next;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            // Only one remove is allowed per next; resetting lastRet to -1 enforces this.
            if (lastRet == -1) throw new IllegalStateException();
            try {
                MAttrStringList.this.remove(handle, lastRet);
                // Steps cursor back so the element shifted into the removed slot is returned by
                // the next call.
                if (lastRet < cursor) cursor--;
                lastRet = -1;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }
    }
}
