package com.bralevo.fund;

/**
 * Handle Attr represents an object-valued attribute of an object.
 * 
 * @see com.bralevo.fund.Attr
 * 
 */
public interface AttrHandle extends AttrTraversable {

  public Predicate eq(Handle value);

  public Predicate ne(Handle value);

  public Predicate ge(Handle value);

  public Predicate gt(Handle value);

  public Predicate le(Handle value);

  public Predicate lt(Handle value);

  /**
   * Holds when the referenced object is of the named class.
   */
  public Predicate isa(String value);

  public Predicate notIsa(String value);

}
