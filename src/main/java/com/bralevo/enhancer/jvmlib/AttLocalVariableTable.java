/*
 * Wraps a LocalVariableTable as a class-file attribute, skipping the stored length on read and
 * recomputing it on write.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AttLocalVariableTable extends Attribute
{
	public LocalVariableTable	local_variable_table;
	public AttLocalVariableTable (ConUtf name, LocalVariableTable local_variable_table)
	{
		super (name);
		this.local_variable_table = local_variable_table;
	}
	public static AttLocalVariableTable read (ConUtf name, DataInputStream in, ConstantPool pool, Hashtable att_classes) throws IOException
	{
		in.readInt ();
		LocalVariableTable	local_variable_table = LocalVariableTable.read (in, pool);
		return	new AttLocalVariableTable (name, local_variable_table);
	}
	
	public void write (DataOutputStream out) throws IOException
	{
		super.write (out);
		// Each entry holds five two-byte fields (start, length, name, descriptor, slot) after a
		// two-byte count, so three entries give 10*3+2 = 32 bytes.
		int	length = 10 * (local_variable_table.size ()) + 2;
		out.writeInt (length);
		local_variable_table.write (out);
	}
}
