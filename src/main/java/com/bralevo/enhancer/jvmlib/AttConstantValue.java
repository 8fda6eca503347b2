/*
 * Represents a ConstantValue attribute that points at one constant-pool entry. The typed
 * constructors obtain the entry for a double, float, int, long or String through the pool's find
 * methods, and the attribute name through findUtf. read resolves the stored index against the
 * pool. write emits a fixed length followed by the entry's index.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttConstantValue extends Attribute
{
	public Constant	value;
	
	public AttConstantValue (ConUtf name, Constant value)
	{
		super (name);
		this.value = value;
	}
	
	public AttConstantValue (ConstantPool pool, Constant value)
	{
		this (pool.findUtf ("ConstantValue"), value);
	}
	
	public AttConstantValue (ConstantPool pool, double value)
	{
		this (pool, pool.findDouble (value));
	}
	
	public AttConstantValue (ConstantPool pool, float value)
	{
		this (pool, pool.findFloat (value));
	}
	
	public AttConstantValue (ConstantPool pool, int value)
	{
		this (pool, pool.findInteger (value));
	}
	
	public AttConstantValue (ConstantPool pool, long value)
	{
		this (pool, pool.findLong (value));
	}
	
	/**
	 * Stores a String as its String entry from findString, as a ConstantValue must.
	 */
	public AttConstantValue (ConstantPool pool, String value)
	{
		this (pool, pool.findString (value));
	}
	
	public static AttConstantValue read (ConUtf name, DataInputStream in,
									ConstantPool pool, Hashtable att_classes) throws IOException
	{
		// The stored length is skipped because the body is a single two-byte index.
		in.readInt ();
		// The index is an unsigned 16-bit value.
		int	index = in.readUnsignedShort ();
		Constant	value = pool.get (index);
		return	new AttConstantValue (name, value);
	}
	
	public void write (DataOutputStream out) throws IOException
	{
		super.write (out);
		// The length is fixed at 2, the size of the index that follows.
		out.writeInt (2);
		// value.index must hold this entry's position in the pool being written.
		out.writeShort (value.index);
	}
}
