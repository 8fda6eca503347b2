package com.bralevo.odmg;

/**
 * The List collection interface
 */
public interface List extends Collection {
    /**
     * Add an object to this list at the specified index
     */
    public void add(int index, Object obj) throws IndexOutOfBoundsException;

    /**
     * Sets the specified object to a List
     */
    public void put(int index, Object obj) throws IndexOutOfBoundsException;

    /**
     * Return the object at the specified index
     */
    public Object get(int index) throws IndexOutOfBoundsException;

    /**
     * Removes the object at the specified list location
     */
    public Object remove(int index) throws IndexOutOfBoundsException;

    /**
     * Returns a new list, whereas append changes this one.
     */
    List concat(List l);

    void append(List l);

    /**
     * Removes duplicate elements from this list.
     */
    void unique();

    void reverse();
}
