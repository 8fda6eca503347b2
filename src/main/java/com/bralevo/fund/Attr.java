package com.bralevo.fund;

/**
 * Attributes are fields (or properties) of Bralevo objects that can be queried and indexed.
 */
public interface Attr extends Cloneable {

  /**
   * Free-form information string for this attribute.
   */
  public void setInfo(String info);

  public String getAscii(Handle object);

  public void putAscii(Handle object, String value);

  public Object getObject(Handle object);

  public void putObject(Handle object, Object value);

  /**
   * Return the name of this Attr.
   */
  public String name();
}
