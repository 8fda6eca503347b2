/*
 * Name-and-type entry that pairs a member name with its descriptor, both ConUtf entries. A read
 * entry holds only the two pool indices until compile() resolves them. write and makeKey
 * dereference name and type, so they need a linked entry.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConNameAndType represents a constant pool name and type reference.
 */
public class ConNameAndType extends Constant {

	public ConUtf name;
	public ConUtf type;

	private int name_index;
	private int type_index;

	ConNameAndType(int index, int name_index, int type_index) {
		super(index);
		this.name_index = name_index;
		this.type_index = type_index;
	}

	ConNameAndType(int index, ConUtf name, ConUtf type) {
		super(index);
		this.name = name;
		this.type = type;
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int name_index = in.readUnsignedShort();
		int type_index = in.readUnsignedShort();
		return new ConNameAndType(index, name_index, type_index);
	}

	public void write(DataOutputStream out) throws IOException {
		out.write(NAME_AND_TYPE);
		name.writeIndex(out);
		type.writeIndex(out);
	}

	/**
	 * A null name marks an unlinked entry; both fields are set together, and a linked entry is
	 * left unchanged.
	 */
	void compile(ConstantPool pool) {
		if (name == null) {
			name = (ConUtf) pool.get(name_index);
			type = (ConUtf) pool.get(type_index);
		}
	}

	String makeKey() {
		return makeKey(name.toString(), type.toString());
	}

	/**
	 * For example, name toString and type ()Ljava/lang/String; give "NAT toString
	 * ()Ljava/lang/String;".
	 */
	static String makeKey(String name, String type) {
		return "NAT " + name + " " + type;
	}
}
