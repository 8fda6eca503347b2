/*
 * Marks a boolean-array attribute; it adds nothing beyond Attr.
 */
package com.bralevo.fund;

public interface AttrBooleanArray extends Attr {


}
