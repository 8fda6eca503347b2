package com.bralevo.fund;

/**
 * Float Attr represents a floating point number attribute of an object.
 * It is similar to a double floating point number, but a float
 * takes four bytes of storage only as compared to eight bytes for double.
 *
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrDouble
 *
 */
public interface AttrFloat extends Attr {

  /**
   * Comparison predicates take float arguments, matching the four-byte stored type without
   * widening to double.
   */
  public Predicate eq(float value);

  public Predicate ne(float value);

  public Predicate ge(float value);

  public Predicate gt(float value);

  public Predicate le(float value);

  public Predicate lt(float value);
  
}
