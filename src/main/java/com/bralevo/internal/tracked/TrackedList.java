/*
 * Gives TrackedCollection the index-based List operations, casting the inherited collection field
 * to List on each call. Mutators call makeDirty before delegating, and get, set and remove(int)
 * pass the element they hand back through TransSession.checkIfJodIsHollowDeleted. List iterators
 * and sublists come back wrapped with the same owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public class TrackedList extends TrackedCollection implements List {

    public TrackedList(final List l, final Jod ow) {
        super(l, ow);
    }
    
	public TrackedList(final List l, final Jod ow, boolean sub) {
		super(l, ow, sub);
	}
    
	public boolean addAll(int index, Collection c) {
        makeDirty();
        // The cast holds because both constructors accept only a List.
        return ((List)collection).addAll(index, c);		
	}
	
	public Object get(int index) {
		Object obj = ((List)collection).get(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object set(int index, Object element) {
		makeDirty();
        Object obj = ((List) collection).set(index, element);
		TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
	}

	public void add(int index, Object element) {
		makeDirty();
        ((List)collection).add(index, element);		
	}

	public Object remove(int index) {
		makeDirty();
        Object obj = ((List) collection).remove(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
	}

	public int indexOf(Object o) {
        return ((List)collection).indexOf(o);
	}

	public int lastIndexOf(Object o) {
        return ((List)collection).lastIndexOf(o);		
	}

	public ListIterator listIterator() {
		return new TrackedListIterator(((List)collection).listIterator(), owner);			
	}
	
	public ListIterator listIterator(int index) {
		return new TrackedListIterator(((List)collection).listIterator(index), owner);							
	}

	public List subList(int fromIndex, int toIndex) {
		// sub is true so the sublist view is not filtered again; it shares this list's owner.
		return new TrackedList(((List)collection).subList(fromIndex, toIndex), owner, true);
	}	
}
