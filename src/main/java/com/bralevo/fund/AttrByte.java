package com.bralevo.fund;

/**
 * Byte Attr represents a byte attribute of an object. It is similar to an integer Attr, but
 * byte type takes one byte.
 *
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrInt
 *
 */
public interface AttrByte extends Attr{

	public Predicate eq(byte value);

	public Predicate ne(byte value);

	public Predicate ge(byte value);

	public Predicate gt(byte value);

	public Predicate le(byte value);

	public Predicate lt(byte value);

	/**
	 * View of this attribute compared as unsigned bytes, so values above 127 order after positive
	 * ones.
	 */
	public AttrByte asUnsignedByte();
}
