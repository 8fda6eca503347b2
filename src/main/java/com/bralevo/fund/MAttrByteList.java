/*
 * Presents a byte attribute stored on a handle as a java.util-style list of Byte objects. Every
 * mutation reads the whole array through the Handle, builds a new array of the changed length and
 * writes it back with h.put, so each add or remove costs a full copy. A null stored array is
 * treated as an empty list. The inner iterator re-reads the size on each step and removes through
 * the outer remove method.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MAttrByteList extends MAttr implements AttrByteList {

    public MAttrByteList(Session s, String name) {
        super(s, name);
        // Signed list type code; asUnsignedByteList switches it to 258, which makes theDomain
        // report the unsigned domain.
        ac_type = 259;
    }

    String theDomain() {
        return ac_type == 259 ? "o_1b" : "o_u1b";
    }

    int theRepfactor() {
        return -2;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        return new BufDesc(s, at.ba.length).put1bVstr(at.ba);
    }

    public AttrByteList asUnsignedByteList() {
        ac_type = 258;
        return this;
    }

    /**
     * @see AttrBase#getAscii
     */
    public String getAscii(Handle h) {
        byte[] bs = h.get(this);
        return h.session().policy().convertByteArrayToAscii(bs);
    }

    /**
     * @see AttrBase#putAscii
     */
    public void putAscii(Handle h, String asciiStr) {
        byte[] ba = h.session().policy().convertAsciiToByteArray(asciiStr);
        h.put(this, ba);
    }

    /**
     * @see Attr#getObject
     */
    public Object getObject(Handle h) {
        byte[] bs = h.get(this);
        return h.session().policy().convertByteArrayToObject(bs);
    }

    /**
     * @see Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        byte[] ba = h.session().policy().convertObjectToByteArray(obj);
        h.put(this, ba);
    }

    public int size(Handle h) {
        byte[] ba = h.get(this);
        // A null array from the handle counts as zero elements, so the other methods never index
        // into null.
        return (ba != null) ? ba.length : 0;
    }

    public boolean add(Handle h, Object b) {
        int length = size(h);
        byte[] ba = h.get(this);
        // Grows by exactly one slot per call, so n appends copy the array n times.
        byte[] new_ba = new byte[length + 1];
        if(length > 0)
            System.arraycopy(ba, 0, new_ba, 0, length);
        // The element must be a non-null Byte: any other type fails the cast, and null fails
        // unboxing before anything is written.
        new_ba[length] = ((Byte)b).byteValue();
        h.put(this, new_ba);
        return true;
    }

    public void add(Handle h, Object b, int index) {
        int length = size(h);
        // index may equal length, which appends at the end.
        if(index < 0 || index > length) {
            throw new IndexOutOfBoundsException(index+"");
        }
        byte[] ba = h.get(this);
        byte[] new_ba = new byte[length + 1];
        int count = length - index;
        if(length > 0) {
            // Copies everything and then shifts the tail right within the new array; for [a,b,c]
            // and index 1 this gives [a,b,b,c], and the store below makes it [a,x,b,c].
            System.arraycopy(ba, 0, new_ba, 0, length);
            System.arraycopy(new_ba, index, new_ba, index + 1, count);
        }
        new_ba[index] = ((Byte)b).byteValue();
        h.put(this, new_ba);
    }

    public void clear(Handle h) {
        h.put(this, new byte[0]);
    }

    public Object get(Handle h, int index) {
        int length = size(h);
        if(index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(index+"");
        }
        byte[] ba = h.get(this);
        return new Byte(ba[index]);
    }

    public int indexOf(Handle h, Object b) {
        int length = size(h);
        if(length > 0) {
            byte[] ba = h.get(this);
            for(int i = 0; i < length; ++i)
                if (new Byte(ba[i]).equals((Byte)b)) return i;
            return -1;
        } else {
            return -1;
        }
    }

    public int lastIndexOf(Handle h, Object b) {
        int length = size(h);
        if(length > 0) {
            byte[] ba = h.get(this);
            for(int i = length - 1; i >= 0; --i)
                if (new Byte(ba[i]).equals((Byte)b)) return i;
            return -1;
        } else {
            return -1;
        }
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    public boolean remove(Handle h, Object object) {
        byte b = ((Byte)object).byteValue();
        // Looks up the first equal element only, so duplicates after it stay in place.
        int index = indexOf(h, (Byte)object);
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
        byte[] ba = h.get(this);
        byte[] new_ba = new byte[length - 1];
        // For [a,b,c,d] and index 1, count is 2: a is copied first, then c and d fill positions 1
        // and 2, giving [a,c,d].
        int count = length - index - 1;
        System.arraycopy(ba, 0, new_ba, 0, index);
        System.arraycopy(ba, index + 1, new_ba, index, count);
        h.put(this, new_ba);
        // Returns the removed value from the old array, which still holds it after the new one is
        // stored.
        return new Byte(ba[index]);
    }

    public boolean contains(Handle h, Object b) {
        return (indexOf(h, b)>= 0);
    }

    public Iterator iterator(Handle h) {
        return new Itr(h);
    }

    public Object[] toArray(Handle h) {
        Byte[] result = new Byte[size(h)];
        Iterator e = iterator(h);
        // The array is sized before the loop, and iteration stops on hasNext, so the list must not
        // change through this handle during the copy.
        for(int i = 0; e.hasNext(); i++)
            result[i] = (Byte)e.next();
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
            // Re-reads the size on every call, so the iterator follows changes made through the
            // same handle.
            return cursor != size(handle);
        }

        public Object next() {
            try {
                Object next = get(handle, cursor);
                // Remembers the returned index so that remove knows which element to drop.
                lastRet = cursor++;
                return next;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            // remove is allowed only once after each next; lastRet is reset to -1 afterwards.
            if(lastRet == -1)
                throw new IllegalStateException();

            try {
                MAttrByteList.this.remove(handle, lastRet);
                // Steps the cursor back because the later elements shifted left, so the next call
                // does not skip one.
                if(lastRet < cursor)
                    cursor--;
                lastRet = -1;
            } catch(IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

    }

}
