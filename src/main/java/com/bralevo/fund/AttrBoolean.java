package com.bralevo.fund;

/**
 * Boolean Attr represents a boolean attribute of an object.
 *
 * @see com.bralevo.fund.Attr
 *
 */
public interface AttrBoolean  extends Attr{

	public Predicate eq(boolean value);

	public Predicate ne(boolean value);
}
