/*
 * Ordered list of attributes with a class-file reader: read takes a two-byte count and then reads
 * that many attributes through Attribute.read, sharing one name-to-class table. findAttribute
 * searches by name in order and returns the first match, or null when none matches.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttributeVector extends WriteableVector
{
	public AttributeVector ()
	{
		super ();
	}
	
	public AttributeVector (int initial_capacity)
	{
		super (initial_capacity);
	}

	public static AttributeVector read (DataInputStream in, ConstantPool pool, Hashtable att_classes) throws IOException
	{
		// The count is unsigned, so it ranges from 0 to 65535, and it also sets the initial
		// capacity.
		int	count = in.readUnsignedShort ();
		AttributeVector	vector = new AttributeVector (count);
		for (int i = 0; i < count; i++)
		{
			Attribute	attribute = Attribute.read (in, pool, att_classes);
			vector.addElement (attribute);
		}
		return	vector;
	}
	
	public synchronized Attribute attributeAt (int index)
	{
		return	(Attribute)elementAt (index);
	}
	
	public Attribute findAttribute (String name)
	{
		for (int i = 0; i < size (); i++)
		{
			Attribute	att = (Attribute)elementAt (i);
			// Names are compared exactly, with case, against the attribute's Utf8 name.
			if (att.name.toString ().equals (name))
				return	att;
		}
		return	null;
	}
}
