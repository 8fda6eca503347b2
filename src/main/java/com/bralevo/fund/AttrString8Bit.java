package com.bralevo.fund;

/**
 * String 8 bit Attr represents a string attribute of an object made of
 * 8 bit characters, unlike AttrString.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrString
 * 
 */
public interface AttrString8Bit extends Attr {

	/**
	 * Same predicate set as AttrString but for 8-bit character strings, without substitute.
	 */
	public Predicate eq(String value);

	public Predicate ne(String value);

	public Predicate ge(String value);

	public Predicate gt(String value);

	public Predicate le(String value);

	public Predicate lt(String value);

	public Predicate matches(String pattern);

	public Predicate notMatches(String pattern);
}
