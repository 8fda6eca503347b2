package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConUtf represents a contant pool Utf string.
 * All constant pool references to utf strings refer to objects of this type.
 */
public class ConUtf extends Constant {

	public String value;

	public String toString() {
		return value;
	}

	ConUtf(int index, String value) {
		super(index);
		this.value = value;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		// Java's modified UTF-8, which matches the class file encoding, is used for reading and
		// again for writing.
		String value = in.readUTF();
		return new ConUtf(index, value);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(UTF);
		out.writeUTF(value);
	}


	String makeKey() {
		return makeKey(value);
	}

	/**
	 * Keys are used to find equal entries, so two UTF entries with the same text share one key.
	 */
	static String makeKey(String value) {
		return "UTF " + value;
	}

}
