package com.bralevo.fund;

import java.util.Iterator;

public interface AttrList extends Attr {
	
	/**
	 * Returns the number of objects in this collection
	 */
	public int size(Handle object);
		
	/**
	 * The first argument is the object owning the list, not an element.
	 */
	public boolean add(Handle existingObject, Object addedObject);
	
	/**
	 * Inserts at the given position in the owner's list.
	 */
	public void add(Handle existingObject, Object addedObject, int index);

	public Object get(Handle existingObject, int index);
	
	/**
	 * Returns the first matching position in the owner's list.
	 */
	public int indexOf(Handle existingObject, Object addedObject);
	
	/**
	 * Only removes the first occurrence of object in this collection
	 */
	public boolean remove(Handle existingObject, Object addedObject);

	public Object remove(Handle existingObject, int index);
	
	public boolean contains(Handle existingObject, Object addedObject);
	
	/**
	 * Returns an iterator over the elements in this collection
	 */
	public Iterator iterator(Handle existingObject);
	
	/**
	 * Copies the objects in the attribute to an array and returns the array.
	 */
	public Object[] toArray(Handle existingObject);

	/**
	 * This method returns true if this list contains no elements.
	 */
	public boolean isEmpty(Handle existingObject);
	
	/**
	 * Empties the list held by the given object.
	 */
	public void clear(Handle existingObject);
	
	/**
	 * This method returns the highest index in this list of the specified object, or -1 if not found
	 */
	public int lastIndexOf(Handle existingObject, Object addedObject);

	
	
	
}
