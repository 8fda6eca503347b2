package com.bralevo.odmg;

import java.util.Enumeration;

/**
 * The base collection interface.
 */
public interface Collection {
    /**
     * Returns the number of elements in the collection
     */
    public int size();

    /**
     * True exactly when size() is zero.
     */
    public boolean isEmpty();

    public Object add(Object o);

    /**
     * Returns an int rather than a boolean, so callers can see a count of removed elements.
     */
    public int remove(Object o);

    public boolean contains(Object o);

    public Enumeration elements();

    /**
     * Predicate strings are passed through as they are; the interface places no constraint on
     * their syntax.
     */
    public Object selectElement(String predicate);

    public Enumeration select(String predicate);

    public Collection query(String predicate);

    public boolean existsElement(String predicate);
}
