package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConString represents a constant pool string constant. The object has a
 * reference to a ConUtf containing the contents of the string. You have
 * to link the object before the reference to utf is valid.
 */
public class ConString extends Constant {

	public ConUtf utf;
	private int utf_index;

	ConString (int index, int utf_index) {
		super (index);
		this.utf_index = utf_index;
	}

	ConString (int index, ConUtf utf) {
		super (index);
		this.utf = utf;
	}

	public static Constant read (int index, DataInputStream in) throws IOException {
		int utf_index = in.readUnsignedShort ();
		return new ConString (index, utf_index);
	}

	public void write (DataOutputStream out) throws IOException {
		out.writeByte (STRING);
		utf.writeIndex (out);
	}

	/**
	 * Until this has run, utf is null and write and makeKey will fail.
	 */
	void compile (ConstantPool pool) {
		if (utf == null) {
			utf = (ConUtf) pool.get (utf_index);
		}
	}

	String makeKey () {
		return makeKey (utf.toString ());
	}

	/**
	 * The "String " prefix keeps a string constant apart from a UTF entry with the same text.
	 */
	static String makeKey (String value) {
		return "String " + value;
	}

}
