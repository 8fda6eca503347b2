package com.bralevo.odmg;

/**
 * The Set collection interface
 */
public interface Set extends Collection {
    /**
     * Add an object to the set.
     */
    public Object put(Object o);

    Set union(Set s);

    Set intersection(Set s);

    Set difference(Set s);

    boolean subsetOf(Set s);

    boolean properSubsetOf(Set s);

    boolean supersetOf(Set s);

    boolean properSupersetOf(Set s);
}
