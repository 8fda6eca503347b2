/*
 * Type whose body is supplied as a raw byte array through setBody.
 */
package com.bralevo.fund;

public interface Meth 
{
    public void setBody(byte[] body);
}
