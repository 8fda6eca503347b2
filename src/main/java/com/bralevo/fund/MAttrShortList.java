/*
 * Presents a stored array of shorts as a list that is read and written through a Handle. Every
 * list operation fetches the whole array with h.get(this), builds a new array of the changed
 * length and stores it with h.put(this, ...). The stored value is therefore the only state, and
 * nothing is cached in this object. ASCII and Object forms go through the session policy. The
 * inner iterator steps by index through get and remove.
 */
package com.bralevo.fund;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of AttrShortList API.
 */
class MAttrShortList extends MAttr implements AttrShortList {

	/**
	 * Constructor.
	 */
	public MAttrShortList(Session s, String name) {
		super(s, name);
		ac_type = 261;
	}

	/**
	 * Provide type domain name for this attribute.
	 */
	String theDomain() {
		// Returns "o_2b" for type code 261 and "o_u2b" for any other code, such as the 260 set by
		// asUnsignedShortList.
		return ac_type == 261 ? "o_2b" : "o_u2b";
	}

	/**
	 * Repfactor for this attribute type.
	 */
	int theRepfactor() {
		return -2;
	}

	/**
	 * Get routine.
	 */
	short[] get$(MHandle h) {
		// Lets the session fill a 2-byte varying buffer from the attribute named a_name, then
		// unpacks that buffer into a short array.
		BufDesc b = BufDesc.new2bVstr(h.h_session);
		h.msession().o_getattr(h, a_name, b);
		return b.get2bVstr();
	}

	/**
	 * Put routine.
	 */
	void put$(MHandle h, short[] value) {
		BufDesc b = BufDesc.new2bVstr(h.h_session, value);
		h.msession().o_setattr(h, a_name, b);
	}

    /**
     * Convert XAttrTemp to BufDesc in context of session s.
     */
    BufDesc sessionize(MSession s, XAttrTemp o) {
        return BufDesc.new2bVstr(s, (short[])o.o);
    }

	/**
	 * Get this shortlist as a list of unsigned short (eg, non-negative)
	 * integers.
	 * @see AttrShortList#asUnsignedShortList()
	 */
	public AttrShortList asUnsignedShortList() {
		// Changes this attribute object and returns it, so every holder of this same reference
		// sees the new type code.
		ac_type = 260;
		return this;
	}
 
   public String getAscii(Handle h) {
      short[] value = h.get(this);
      // Widens each element to int for the policy; signs are kept, so -1 stays -1.
      int[] copy = new int[value.length];
      for (int i = 0; i < value.length; i++)
         copy[i] = value[i];
      return h.session().policy().convertIntArrayToAscii(copy);
   }

   public void putAscii(Handle h, String value) {
      int[] copy = h.session().policy().convertAsciiToIntArray(value);
      // The narrowing cast keeps only the low 16 bits, so 65535 becomes -1.
      short[] copy2 = new short[copy.length];
      for (int i = 0; i < copy.length; i++)
         copy2[i] = (short)copy[i];
      h.put(this, copy2);
   }

   public Object getObject(Handle h) {
      short[] value = h.get(this);
      return h.session().policy().convertShortArrayToObject(value);
   }

   public void putObject(Handle h, Object value) {
      short[] copy = h.session().policy().convertObjectToShortArray(value);
      h.put(this, copy);
   }

    public int size(Handle h) {
        short[] data = h.get(this);
        if (data != null) return data.length;
        else return 0;
    }

    public boolean add(Handle h, Object o) {
        // o must be a Short; for example [3,7] plus 9 is stored as [3,7,9].
        int L = size(h);
        short[] data = h.get(this);
        short[] new_data = new short[L + 1];
        if (L > 0) System.arraycopy(data, 0, new_data, 0, L);
        new_data[L] = ((Short)o).shortValue();
        h.put(this, new_data);
        return true;
    }

    public void add(Handle h, Object o, int i) {
        int L = size(h);
        if (i < 0 || i > L) throw new IndexOutOfBoundsException(i + "");
        short[] data = h.get(this);
        short[] new_data = new short[L + 1];
        if (L > 0) {
            // Copies all old elements, then shifts the tail right inside the new array. For
            // [3,7,9] and i=1, 7 and 9 move to slots 2 and 3, and slot 1 then takes o.
            System.arraycopy(data, 0, new_data, 0, L);
            System.arraycopy(new_data, i, new_data, i + 1, L - i);
        }
        new_data[i] = ((Short)o).shortValue();
        h.put(this, new_data);
    }

    public void clear(Handle h) {
        short[] new_data = new short[0];
        h.put(this, new_data);
    }

    public Object get(Handle h, int i) {
        int L = size(h);
        if (i < 0 || i >= L) throw new IndexOutOfBoundsException(i + "");
        short[] data = h.get(this);
        return new Short(data[i]);
    }

    public int indexOf(Handle h, Object o) {
        int L = size(h), i;
        if (L > 0) {
	        short[] data = h.get(this);
	        // Compares boxed values, so o must be a Short or the cast fails.
	        for (i = 0; i < L; i++)
		        if (new Short(data[i]).equals(((Short)o))) return i;
	        return -1;
        }
        return -1;
    }

    public int lastIndexOf(Handle h, Object o) {
        int L = size(h), i;
        if (L > 0) {
	        short[] data = h.get(this);
	        for (i = L-1; i >= 0; i--)
		        if (new Short(data[i]).equals(((Short)o))) return i;
	        return -1;
        }
        return -1;
    }

    public boolean isEmpty(Handle h) {
        return (size(h) == 0);
    }

    public boolean remove(Handle h, Object o) {
        Short s = (Short)(o);
        int q = s.shortValue();
        int i = indexOf(h, (Short)(o));
        if (i >= 0) {
            remove(h, i);
            return true;
        }
        return false;
    }

    public Object remove(Handle h, int i) {
        int L = size(h);
        if (i < 0 || i >= L) throw new IndexOutOfBoundsException(i + "");
        short[] data = h.get(this);
        short[] new_data = new short[L - 1];
        // k counts the elements after i. For [3,7,9] and i=1, slot 0 is kept and k=1 element (9)
        // moves into slot 1, giving [3,9]; 7 is returned.
        int k = L - i - 1;
        System.arraycopy(data, 0, new_data, 0, i);
        System.arraycopy(data, i + 1, new_data, i, k);
        h.put(this, new_data);
        return new Short(data[i]);
    }

    public boolean contains(Handle h, Object o) {
        return (indexOf(h, o) >= 0);
    }

    public Iterator iterator(Handle h) {
        Itr i = new Itr(h);
        return i;
    }

    public Object[] toArray(Handle h) {
        int L = size(h);
        Short[] s = new Short[L];
        Itr i = (Itr)iterator(h);
        int j = 0;
        while (i.hasNext()) {
            s[j] = (Short)(i.next());
            j++;
        }
        return s;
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
                // NoSuchElementException that the Iterator contract requires.
                Object next = (Object)get(handle, cursor);
                lastRet = cursor++;
                return next;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            // Only one remove is allowed per next: lastRet is reset to -1, so a repeated call
            // throws IllegalStateException.
            if (lastRet == -1) throw new IllegalStateException();
            try {
                MAttrShortList.this.remove(handle, lastRet);
                // Moves cursor back so the element that slid into the freed slot is not skipped.
                // After next returns index 2, cursor is 3; the removal sets it to 2.
                if (lastRet < cursor) cursor--;
                lastRet = -1;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }
    }
}
