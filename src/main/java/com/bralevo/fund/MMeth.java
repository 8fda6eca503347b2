/*
 * Holds a method name and a byte body, which stays null until setBody is called.
 */
package com.bralevo.fund;

class MMeth
  extends Root
  implements Meth
{

  String m_name;
  byte[] m_body;

  public MMeth(String name)
  {
    m_name = name;
    m_body = null;
  }

  public void setBody(byte[] body)
  {
    m_body = body;
  }

}
