/*
 * A growable list of Method entries that read fills from a class file's methods table and methodAt
 * hands back already cast.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class MethodVector extends WriteableVector {
//---------------------------------------------------------------------

	public MethodVector() {
	}

	public MethodVector(int initial_capacity) {
		super(initial_capacity);
	}

//---------------------------------------------------------------------

	public static MethodVector read(DataInputStream in, ConstantPool pool,
									Hashtable att_classes) throws IOException {
		// The count is unsigned 16-bit, so from 0 to 65535 methods; it also presizes the vector
		// before each entry is read in order.
		int count = in.readUnsignedShort();
		MethodVector vector = new MethodVector(count);
		for (int i=0; i<count; i++) {
			Method method = Method.read(in, pool, att_classes);
			vector.addElement(method);
		}
		return vector;
	}

//---------------------------------------------------------------------

	public Method methodAt(int index) {
		return (Method)elementAt(index);
	}

//---------------------------------------------------------------------
}
