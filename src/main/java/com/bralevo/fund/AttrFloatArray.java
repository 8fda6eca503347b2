/*
 * Marks a float-array attribute; it adds nothing beyond Attr.
 */
package com.bralevo.fund;

public interface AttrFloatArray extends Attr {


}
