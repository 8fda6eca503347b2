/*
 * Declares unsigned, date and time forms of an int-array attribute, each again an AttrIntArray.
 */
package com.bralevo.fund;

public interface AttrIntArray extends Attr {

	public AttrIntArray asUnsignedIntArray();

	public AttrIntArray asDateArray();

	public AttrIntArray asTimeArray();
}
