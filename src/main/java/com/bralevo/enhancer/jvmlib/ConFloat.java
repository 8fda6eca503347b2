/*
 * Holds one float constant, stored in the pool as the FLOAT tag byte followed by the 4-byte value.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConFloat represents a constant pool float.
 */
public class ConFloat extends Constant {

	public float value;

	ConFloat(int index, float value) {
		super(index);
		this.value = value;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		float value = in.readFloat();
		return new ConFloat(index, value);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(FLOAT);
		out.writeFloat(value);
	}

	String makeKey () {
		return makeKey (value);
	}

	/**
	 * Uses Java's float-to-string form, so 2.5f gives the key "Float 2.5".
	 */
	static String makeKey (float value) {
		return "Float " + value;
	}

}
