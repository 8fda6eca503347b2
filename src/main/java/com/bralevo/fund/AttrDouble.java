package com.bralevo.fund;

/**
 * Double Attr represents a double floating point number attribute of an object.
 * 
 * @see com.bralevo.fund.Attr
 * 
 */
public interface AttrDouble extends Attr {

  /**
   * Comparisons use exact double values, with no tolerance.
   */
  public Predicate eq(double value);

  public Predicate ne(double value);

  public Predicate ge(double value);

  public Predicate gt(double value);

  public Predicate le(double value);

  public Predicate lt(double value);

}
