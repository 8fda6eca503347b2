/*
 * Holds a method's Code attribute: stack and local limits, the raw bytecode, its exception table
 * and nested attributes. read parses the body that follows the name index. write emits the name
 * index, then a length computed by first serializing the body into a buffer, then the body itself.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttCode extends Attribute
{
	public int				max_stack, max_local;
	public byte[]			code;
	public ExceptionTable	exceptions;
	public AttributeVector	attributes;
  
	public AttCode (ConUtf name, int max_stack, int max_local, byte[] code, ExceptionTable exceptions, AttributeVector attributes)
	{
		super (name);
		this.max_stack = max_stack;
		this.max_local = max_local;
		this.code = code;
		this.exceptions = exceptions;
		this.attributes = attributes;
	}
  
	public static AttCode read (ConUtf code_utf, DataInputStream in, ConstantPool pool, Hashtable att_classes) throws IOException
	{
		// The stored length is skipped; the body is parsed field by field, and nested attributes
		// are resolved through the same att_classes table.
		in.readInt ();
		int	max_stack = in.readUnsignedShort ();
		int	max_local = in.readUnsignedShort ();
		int	code_length = in.readInt ();
		// The array is sized from code_length and filled exactly, so the stream must hold that
		// many bytes.
		byte[]	code = new byte [code_length];
		in.readFully (code);
		ExceptionTable	exceptions = ExceptionTable.read (in, pool);
		AttributeVector	attributes = AttributeVector.read (in, pool, att_classes);
		return	new AttCode (code_utf, max_stack, max_local, code, exceptions, attributes);
	}
	
	/**
	 * Writing also removes any StackMapTable from attributes, so the object itself changes on the
	 * first write.
	 */
	public void write (DataOutputStream out) throws IOException
	{
		super.write (out);
		// Stack maps no longer fit changed code; without them the class is verified by type
		// inference (ClassFile writes version 49).
		if (attributes != null)
			attributes.remove (attributes.findAttribute ("StackMapTable"));
		// The body is buffered because the length written before it must count every byte, that is
		// 2+2+4 plus the code length plus the sizes of both tables.
		ByteArrayOutputStream	bout = new ByteArrayOutputStream ();
		DataOutputStream	dbout = new DataOutputStream (bout);
		dbout.writeShort (max_stack);
		dbout.writeShort (max_local);
		dbout.writeInt (code.length);
		dbout.write (code);
		ExceptionTable.write (exceptions, dbout);
		AttributeVector.write (attributes, dbout);
		int	size = dbout.size ();
		out.writeInt (size);
		bout.writeTo (out);
	}
}
