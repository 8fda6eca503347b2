/*
 * Holds one double constant, stored in the pool as the DOUBLE tag byte followed by the 8-byte
 * value.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConDouble represents a constant pool double.
 */
public class ConDouble extends Constant {

	public double value;

	ConDouble(int index, double value) {
		super(index);
		this.value = value;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		double value = in.readDouble();
		return new ConDouble(index, value);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(DOUBLE);
		out.writeDouble(value);
	}

	/**
	 * Returns 2 rather than the default 1 because the class-file format gives long and double
	 * constants two pool entries.
	 */
	int width() {
		return 2;
	}

	String makeKey() {
		return makeKey(value);
	}

	/**
	 * For example, 1.5 gives the key "Double 1.5".
	 */
	static String makeKey(double value) {
		return "Double " + value;
	}

}
