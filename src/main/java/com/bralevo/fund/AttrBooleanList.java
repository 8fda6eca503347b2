package com.bralevo.fund;

/**
 * Boolean List Attr represents a list of boolean attributes of an
 * object.
 * 
 * @see com.bralevo.fund.Attr
 */
public interface AttrBooleanList extends AttrList {

}
