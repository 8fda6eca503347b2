package com.bralevo.fund;

/**
 * Short List Attr represents a list of short integer attributes of an
 * object. A short integer value takes two bytes of storage.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrByte
 * 
 */
public interface AttrShortList extends AttrList {

	/**
	 * View treating each element as an unsigned short.
	 */
	public AttrShortList asUnsignedShortList();
}
