/*
 * Marks an object-list attribute; it adds nothing beyond AttrList.
 */
package com.bralevo.fund;

public interface AttrHandleList extends AttrList  {


}
