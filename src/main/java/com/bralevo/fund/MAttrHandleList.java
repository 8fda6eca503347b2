/*
 * Keeps an ordered list of Handles as one Handle[] attribute on a Handle. Each mutator reads the
 * current array with h.get(this), builds a new array one slot longer or shorter, and writes it
 * back with h.put(this, ...). A null stored value is treated as empty by size and everything built
 * on it. Text and object forms go through the session policy, and sessionize builds a query link
 * BufDesc from a Handle[].
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrHandleList extends MAttr implements AttrHandleList {

    public MAttrHandleList(Session s, String name) {
        super(s, name);
        ac_type = 267;
    }

    String theDomain() {
        return "";
    }

    int theRepfactor() {
        return -2;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.newLinkVstrForQuery(s, (Handle[]) at.o);
    }

    public String getAscii(Handle h) {
        Handle[] hs = h.get(this);
        return h.session().policy().convertHandleArrayToAscii(hs);
    }

    public void putAscii(Handle h, String as) {
        Handle[] hs = h.session().policy().convertAsciiToHandleArray(h.session(), as);
        h.put(this, hs);
    }

    public Object getObject(Handle h) {
        Handle[] hs = h.get(this);
        return h.session().policy().convertHandleArrayToObject(hs);
    }

    public void putObject(Handle h, Object obj) {
        Handle[] ha = h.session().policy().convertObjectToHandleArray(obj);
        h.put(this, ha);
    }

    /**
     * A null stored value gives 0, so a missing list behaves as empty.
     */
    public int size(Handle h) {
        Handle[] ba = h.get(this);
        if (ba != null)
            return ba.length;
        else
            return 0;
    }

    /**
     * b is cast to Handle, so other types throw ClassCastException. The value is placed at the new
     * last slot, and the method always returns true.
     */
    public boolean add(Handle h, Object b) {
        int length = size(h);
        Handle[] ba = h.get(this);
        Handle[] new_ba = new Handle[length + 1];
        if (length > 0) {
            System.arraycopy(ba, 0, new_ba, 0, length);
        }
        new_ba[length] = (Handle) b;
        h.put(this, new_ba);
        return true;
    }

    /**
     * Inserts by copying the whole array into a longer one and then shifting the tail right by one
     * slot inside it. index may equal length, which appends.
     */
    public void add(Handle h, Object b, int index) {
        int length = size(h);
        if (index < 0 || index > length)
            throw new IndexOutOfBoundsException(index + "");

        Handle[] ba = h.get(this);
        Handle[] new_ba = new Handle[length + 1];
        int count = length - index;
        if (length > 0) {
            System.arraycopy(ba, 0, new_ba, 0, length);
            System.arraycopy(new_ba, index, new_ba, index + 1, count);
        }
        new_ba[index] = (Handle) b;
        h.put(this, new_ba);
    }

    public void clear(Handle h) {
        h.put(this, new Handle[0]);
    }

    /**
     * Returns the stored Handle object itself after the bounds check against size.
     */
    public Object get(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException(index + "");

        Handle[] ba = h.get(this);
        return ba[index];
    }

    /**
     * Compares by calling each stored element's equals with b and returns the first matching
     * index, or -1 when there is no match or the list is empty.
     */
    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            Handle[] ba = h.get(this);
            for (int i = 0; i < length; i++) {
                if (ba[i].equals((Handle) b))
                    return i;
            }
            return -1;
        } else
            return -1;
    }

    /**
     * Uses the same equals test as indexOf but walks from the last slot down, so it returns the
     * highest matching index.
     */
    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if (length > 0) {
            Handle[] ba = h.get(this);
            for (int i = length - 1; i >= 0; i--) {
                if (ba[i].equals((Handle) b))
                    return i;
            }
            return -1;
        } else
            return -1;
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    /**
     * The cast makes a non-Handle argument throw ClassCastException before any search. Only the
     * first match is removed.
     */
    public boolean remove(Handle h, Object object) {
        Handle b = ((Handle) object);
        int index = indexOf(h, b);
        if (index >= 0) {
            remove(h, index);
            return true;
        } else
            return false;
    }

    /**
     * Example: [a,b,c] with index 0 gives count 2. The first copy moves nothing, and the second
     * moves b and c into slots 0-1. The old a is returned.
     */
    public Object remove(Handle h, int index) {
        int length = size(h);
        if (index < 0 || index >= length)
            throw new IndexOutOfBoundsException(index + "");

        Handle[] ba = h.get(this);
        Handle[] new_ba = new Handle[length - 1];
        int count = length - index - 1;
        System.arraycopy(ba, 0, new_ba, 0, index);
        System.arraycopy(ba, index + 1, new_ba, index, count);
        h.put(this, new_ba);
        return ba[index];
    }

    public boolean contains(Handle h, Object b) {
        return (indexOf(h, b) >= 0);
    }

    /**
     * Iterator that calls size and get on each step, so it follows changes written through the
     * handle. cursor is the next index to return, and lastRet is the last returned index, or -1
     * when no remove is allowed.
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
                MAttrHandleList.this.remove(handle, lastRet);
                // The outer remove shifts later elements left, so the cursor steps back to stay on
                // the element after the removed one.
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
     * Returns whatever h.get(this) yields, with no copy and no null check here, unlike size, which
     * maps null to empty.
     */
    public Object[] toArray(Handle h) {
        return h.get(this);
    }
}
