/*
 * Holds one long constant, stored in the pool as the LONG tag byte followed by the 8-byte value.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConLong represents a constant pool long.
 */
public class ConLong extends Constant {

	public long value;

	ConLong(int index, long value) {
		super(index);
		this.value = value;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		long value = in.readLong();
		return new ConLong(index, value);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(LONG);
		out.writeLong(value);
	}

	/**
	 * Returns 2 because the class-file format gives long and double constants two pool entries.
	 */
	int width() {
		return 2;
	}

	String makeKey() {
		return makeKey(value);
	}

	/**
	 * For example, 7L gives the key "Long 7".
	 */
	static String makeKey(long value) {
		return "Long " + value;
	}

}
