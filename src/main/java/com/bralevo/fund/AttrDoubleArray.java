/*
 * Marks a double-array attribute; it adds nothing beyond Attr.
 */
package com.bralevo.fund;

public interface AttrDoubleArray extends Attr {
}
