/*
 * Wraps a map's entry-set view so that entries handed out by iteration or by either toArray call
 * are new TrackedMapEntry objects bound to the owner. It works on the collection and owner fields
 * it inherits from TrackedSet. Removing an entry through its iterator calls owner._vj_dirty()
 * before the underlying remove.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TrackedEntrySet extends TrackedSet {

    public TrackedEntrySet(Set c, Jod o) {
        super(c, o);
    }

    /**
     * The map wrappers pass sub as true when they build this view of their delegate's entrySet.
     */
    public TrackedEntrySet(Set c, Jod o, boolean sub) {
        super(c, o, sub);
    }

    public Iterator iterator() {
        return new TrackedEntrySetIterator(collection.iterator(), owner);
    }

    /**
     * Override toArray() to ensure the array elements are TME's
     */
    public Object[] toArray() {
        // A new TrackedMapEntry is created for every entry on every call, so two calls never share
        // wrappers.
        Object[] obj = collection.toArray();
        Object[] tme = new TrackedMapEntry[obj.length];
        for (int i = 0; i < obj.length; i++) {
            tme[i] = new TrackedMapEntry((Map.Entry) obj[i], owner);
        }
        return tme;
    }

    /**
     * If arr holds at least size() slots it is reused, and otherwise a new array of the same
     * component type is allocated. For example, with arr of length 5 and 3 entries, slots 0 to 2
     * are filled, slot 3 is set to null and slot 4 is left as it was. The component type must
     * accept TrackedMapEntry, or the store throws ArrayStoreException.
     */
    public Object[] toArray(Object[] arr) {
        int size = size();
        Object[] retval = arr.length >= size ? arr : (Object[])
                (Object[]) Array.newInstance(
                        arr.getClass().getComponentType(), size);
        // Raw entries come from the inherited iterator and are wrapped one by one here. Using this
        // class's own iterator would hand back entries that are already wrapped.
        Iterator iter = super.iterator();
        int i = 0;
        for (i = 0; i < size; i++) {
            retval[i] = new TrackedMapEntry((Map.Entry) iter.next(), owner);
        }
        if (i < retval.length) {
            retval[i] = null;
        }
        return retval;
    }

    /**
     * Wraps an Iterator for a tracked entrySet
     */
    public static class TrackedEntrySetIterator implements Iterator {

        Iterator itr;
        protected Jod owner;

        public TrackedEntrySetIterator(Iterator it, Jod o) {
            itr = it;
            owner = o;
        }

        public boolean hasNext() {
            return itr.hasNext();
        }

        public Object next() {
            return new TrackedMapEntry((Map.Entry) itr.next(), owner);
        }

        /**
         * owner._vj_dirty() runs before the delegate's remove. It therefore runs even when remove
         * then throws IllegalStateException.
         */
        public void remove() {
            owner._vj_dirty();
            itr.remove();
        }
    }
}
