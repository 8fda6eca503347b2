package com.bralevo.enhancer.jvmlib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/***
 * A WriteableVector is a vector of objects of type Writeable (or whatever
 * you want to call them, they can all write themselves out to a
 * DataOutputStream).
 * <P>
 * Elements are just appended to the vector.
 */
public abstract class WriteableVector extends Vector implements Writeable {
//---------------------------------------------------------------------

	public WriteableVector() {
	}

	public WriteableVector(int initial_capacity) {
		super(initial_capacity);
	}

//---------------------------------------------------------------------

	public void write(DataOutputStream out) throws IOException {
		int count = size();
		// The count is written as 16 bits, so more than 65535 elements would be truncated.
		out.writeShort(count);
		for (int i=0; i<count; i++) {
			Writeable element = (Writeable)elementAt(i);
			element.write(out);
		}
	}

	/***
	 * This is a utility method to write out a vector which might be null.
	 */
	public static void write(WriteableVector vector, DataOutputStream out)
			throws IOException {
		// A null vector is written the same way as an empty one, as a zero count.
		if (vector == null) out.writeShort(0);
		else vector.write(out);
	}

//---------------------------------------------------------------------
}
