package com.bralevo.fund;

/**
 * DoubleList Attr represents a list of a double floating point number
 * attribute of an object.
 * 
 * @see com.bralevo.fund.Attr
 */
public interface AttrDoubleList extends AttrList {

}
