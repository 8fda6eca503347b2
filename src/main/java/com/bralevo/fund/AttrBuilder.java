package com.bralevo.fund;

/**
 * Attribute builder is used to describe an attribute and its index type.
 */
public interface AttrBuilder extends Comparable {

	/**
	 * Each call returns a builder so index choices can be chained.
	 */
	public AttrBuilder withBTreeIndex();

	public AttrBuilder withHashIndex();
	
	public int compareTo(Object compareTo);

}
