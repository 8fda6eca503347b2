package com.bralevo.fund;

/**
 * Long Attr represents a long integer attribute of an object. A
 * long integer value takes eight bytes of storage.
 * 
 * @see com.bralevo.fund.Attr
 * 
 */
public interface AttrLong extends Attr {

	public Predicate eq(long value);

	public Predicate ne(long value);

	public Predicate ge(long value);

	public Predicate gt(long value);

	public Predicate le(long value);

	public Predicate lt(long value);

	/**
	 * Views that read the long as unsigned, a timestamp, or an interval.
	 */
	public AttrLong asUnsignedLong();

	public AttrLong asTimestamp();

	public AttrLong asInterval();
}
