/*
 * Declares ordering and equality predicates against byte arrays, plus an unsigned form of the
 * attribute.
 */
package com.bralevo.fund;

public interface AttrByteArray extends Attr {

	public Predicate eq(byte[] value);

	public Predicate ne(byte[] value);

	public Predicate ge(byte[] value);

	public Predicate gt(byte[] value);

	public Predicate le(byte[] value);

	public Predicate lt(byte[] value);

	public AttrByteArray asUnsignedByteArray();
}
