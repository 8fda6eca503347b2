/*
 * Represents a method's Exceptions attribute, a list of class constant entries that ClassVector
 * reads and writes.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttExceptions extends Attribute
{
	public ClassVector	exceptions;
	
	public AttExceptions (ConUtf name, ClassVector exceptions)
	{
		super (name);
		this.exceptions = exceptions;
	}
	
	public static AttExceptions read (ConUtf name, DataInputStream in, ConstantPool pool,
												Hashtable att_classes) throws IOException
	{
		in.readInt ();
		ClassVector	exceptions = ClassVector.read (in, pool);
		return	new AttExceptions (name, exceptions);
	}
	
	public void write (DataOutputStream out) throws IOException
	{
		super.write (out);
		// The body is a two-byte count plus a two-byte index per class, so three exceptions give
		// 2*3+2 = 8 bytes, which must match what ClassVector.write emits.
		int	length = 2 * exceptions.size () + 2;
		out.writeInt (length);
		exceptions.write (out);
	}
}
