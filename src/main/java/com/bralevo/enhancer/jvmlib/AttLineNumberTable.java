/*
 * Wraps a LineNumberTable as a class-file attribute, skipping the stored length on read and
 * recomputing it on write.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttLineNumberTable extends Attribute
{
	public LineNumberTable	line_number_table;
	
	public AttLineNumberTable (ConUtf name, LineNumberTable line_number_table)
	{
		super (name);
		this.line_number_table = line_number_table;
	}
	public static AttLineNumberTable read (ConUtf name, DataInputStream in, ConstantPool pool, Hashtable att_classes) throws IOException
	{
		in.readInt ();
		LineNumberTable	line_number_table = LineNumberTable.read (in);
		return	new AttLineNumberTable (name, line_number_table);
	}
	
	public void write (DataOutputStream out) throws IOException
	{
		super.write (out);
		// Each entry is two two-byte values after a two-byte count, so five entries give 4*5+2 =
		// 22 bytes.
		int	length = 4 * (line_number_table.size ()) + 2;
		out.writeInt (length);
		line_number_table.write (out);
	}

}
