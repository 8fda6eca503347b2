package com.bralevo.fund;

/**
 * Integer Attr represents an integer attribute of an object. It is
 * similar to a long Attr, but an int takes only four bytes.
 * 
 * @see com.bralevo.fund.Attr
 * @see com.bralevo.fund.AttrLong
 * 
 */
public interface AttrInt extends Attr {

  public Predicate eq(int value);

  public Predicate ne(int value);

  public Predicate ge(int value);

  public Predicate gt(int value);

  public Predicate le(int value);

  public Predicate lt(int value);

  /**
   * View of this attribute compared as an unsigned 32-bit value.
   */
  public AttrInt asUnsignedInt();

  /**
   * Views that read the int as a date or a time value.
   */
  public AttrInt asDate();

  public AttrInt asTime();
}
