/*
 * Declares an unsigned form of a short-array attribute.
 */
package com.bralevo.fund;

public interface AttrShortArray extends Attr {

	public AttrShortArray asUnsignedShortArray();
}
