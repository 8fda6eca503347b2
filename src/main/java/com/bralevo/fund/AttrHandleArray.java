/*
 * Declares set-comparison predicates between an object-array attribute and a given Handle array,
 * each with a negated form, plus isa and notIsa type tests, on top of AttrTraversable.
 */
package com.bralevo.fund;

public interface AttrHandleArray extends AttrTraversable {

  // Set operators
  // /////////////////////////////////////////////////
  public Predicate intersects(Handle[] value);

  public Predicate notIntersects(Handle[] value);

  public Predicate supersetOf(Handle[] value);

  public Predicate notSupersetOf(Handle[] value);

  public Predicate subsetOf(Handle[] value);

  public Predicate notSubsetOf(Handle[] value);

  public Predicate equivalentSetOf(Handle[] value);

  public Predicate notEquivalentSetOf(Handle[] value);

  // specialised isa & notIsa predicates
  // /////////////////////////////////////////////////
  public Predicate isa(String value);

  public Predicate notIsa(String value);
}
