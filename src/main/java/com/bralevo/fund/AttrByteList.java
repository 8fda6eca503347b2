package com.bralevo.fund;

/**
 * ByteList Attr represents a list of byte attributes of an object. It is
 * similar to an integer Attr, but byte type takes one byte.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrInt
 * 
 */
public interface AttrByteList extends AttrList {

	/**
	 * View of this list with elements treated as unsigned bytes.
	 */
	public AttrByteList asUnsignedByteList();
}
