/*
 * Holds one int constant, stored in the pool as the INTEGER tag byte followed by the 4-byte
 * big-endian value.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConInteger represents a constant pool integer.
 */
public class ConInteger extends Constant {

	public int value;

	ConInteger(int index, int value) {
		super(index);
		this.value = value;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int value = in.readInt();
		return new ConInteger(index, value);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(INTEGER);
		out.writeInt(value);
	}

	String makeKey() {
		return makeKey(value);
	}

	/**
	 * For example, 42 gives "Int 42" and -1 gives "Int -1".
	 */
	static String makeKey(int value) {
		return "Int " + value;
	}

}
