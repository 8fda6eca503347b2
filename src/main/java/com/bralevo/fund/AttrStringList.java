/*
 * Marker interface that adds no members to AttrList and inherits everything unchanged.
 */
package com.bralevo.fund;

public interface AttrStringList extends AttrList {

}
