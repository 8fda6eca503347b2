package com.bralevo.fund;

/**
 * FloatList Attr represents a list of a floating point number attribute of an object. 
 * It is similar to a double floating point number list, but a float
 * takes four bytes of storage only as compared to eight bytes for double.
 *
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrDouble
 *
 */
public interface AttrFloatList extends AttrList {


}
