package com.bralevo.fund;

/**
 * IntegerList Attr represents a list of integer attributes of an object. It is
 * similar to a long Attr, but an int takes only four bytes.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrLong
 * 
 */
public interface AttrIntList extends AttrList {

	/**
	 * Views treating each element as unsigned, a date, or a time.
	 */
	public AttrIntList asUnsignedIntList();

	public AttrIntList asDateList();

	public AttrIntList asTimeList();
}
