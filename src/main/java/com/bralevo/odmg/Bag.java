package com.bralevo.odmg;

/**
 * The Bag collection interface
 */
public interface Bag extends Collection {
    /**
     * Add the specified element to the bag.
     * Return the object that was added.
     */
    public Object put(Object o);

    /**
     * Returns a new bag; the interface leaves open whether either operand is changed.
     */
    Bag union(Bag b);

    Bag intersection(Bag b);

    Bag difference(Bag b);

    /**
     * Counts how many times the object appears; a bag may hold duplicates.
     */
    int occurrences(Object o);
}
