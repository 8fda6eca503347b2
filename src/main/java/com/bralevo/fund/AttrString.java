package com.bralevo.fund;

/**
 * String Attr represents a string attribute of an object.
 * 
 * @see com.bralevo.fund.Attr
 * 
 */
public interface AttrString extends Attr {

	/**
	 * Ordering predicates compare whole strings; matches and notMatches take a pattern instead.
	 */
	public Predicate eq(String value);

	public Predicate ne(String value);

	public Predicate ge(String value);

	public Predicate gt(String value);

	public Predicate le(String value);

	public Predicate lt(String value);

	/**
	 * Predicate that holds when the attribute matches the pattern.
	 */
	public Predicate matches(String pattern);

	/**
	 * Predicate that holds when the attribute does not match the pattern.
	 */
	public Predicate notMatches(String pattern);

        /**
         * Function on string.
         */
	public BufDesc substitute(Session session, String value);

}
