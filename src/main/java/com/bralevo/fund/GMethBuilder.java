/*
 * Holds a method name and a byte body, which stays null until withBody sets it.
 */
package com.bralevo.fund;

class GMethBuilder extends Root implements MethBuilder {
	String	mb_name;
	byte[]	mb_body;
	
	public 
	GMethBuilder(String n) {
        mb_name = n;
        mb_body = null;
	}
	
	public MethBuilder 
	withBody(byte[] b) {
        mb_body = b;
        return(this);
	}
}
