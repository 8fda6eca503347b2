package com.bralevo.fund;

/**
 * Short Attr represents a short integer attribute of an object. A
 * short integer value takes two bytes of storage.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrByte
 * 
 */
public interface AttrShort extends Attr {

	public Predicate eq(short value);

	public Predicate ne(short value);

	public Predicate ge(short value);

	public Predicate gt(short value);

	public Predicate le(short value);

	public Predicate lt(short value);

	/**
	 * View comparing values as unsigned 16-bit numbers.
	 */
	public AttrShort asUnsignedShort();
}
