/*
 * Base for every constant pool entry. It holds the entry's pool index and the class-file tag
 * values, and it chooses which subclass reads an entry. Subclasses supply write and makeKey. Those
 * that refer to other entries override compile to resolve them.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the base class for all Constants.
 */
public abstract class Constant implements Writeable {

	public int index;

	static final int CLASS = 7;
	static final int FIELD = 9;
	static final int METHOD = 10;
	static final int IMETHOD = 11;
	static final int STRING = 8;
	static final int INTEGER = 3;
	static final int FLOAT = 4;
	static final int LONG = 5;
	static final int DOUBLE = 6;
	static final int NAME_AND_TYPE = 12;
	static final int UTF = 1;

	Constant(int index) {
		this.index = index;
	}

	/**
	 * Reads one unsigned tag byte and passes the rest of the entry to the matching subclass; for
	 * example, tag 7 makes ConClass read a 2-byte name index. Any other tag throws a
	 * RuntimeException.
	 */
	static Constant read(int index, DataInputStream in) throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case CLASS:
			return ConClass.read(index, in);
		case FIELD:
			return ConField.read(index, in);
		case METHOD:
			return ConMethod.read(index, in);
		case IMETHOD:
			return ConIMethod.read(index, in);
		case STRING:
			return ConString.read(index, in);
		case INTEGER:
			return ConInteger.read(index, in);
		case FLOAT:
			return ConFloat.read(index, in);
		case LONG:
			return ConLong.read(index, in);
		case DOUBLE:
			return ConDouble.read(index, in);
		case NAME_AND_TYPE:
			return ConNameAndType.read(index, in);
		case UTF:
			return ConUtf.read(index, in);
		}
		throw new RuntimeException("Bad constant tag");
	}

	/**
	 * Other entries refer to this one by writing its index as a 2-byte big-endian value.
	 */
	void writeIndex(DataOutputStream out) throws IOException {
		out.writeShort(index);
	}

	void compile(ConstantPool pool) {
		// nothing to do here but ConClass, ConFieldOrMethod, etc override
	}

	abstract String makeKey();

	/**
	 * Number of pool entries this constant takes; only ConLong and ConDouble override it to return
	 * 2.
	 */
	int width() {
		return 1;
	}

}
