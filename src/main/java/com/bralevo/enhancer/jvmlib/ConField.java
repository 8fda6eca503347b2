package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConField represents a constant pool field reference. It has references
 * to ConClass and ConNameAndType. You have to link it with compile()
 * to make it useful.
 */
public class ConField extends ConFieldOrMethod {

	ConField(int index, int class_index, int name_and_type_index) {
		super(index, class_index, name_and_type_index);
	}

	ConField(int index, ConClass clazz, ConNameAndType name_and_type) {
		super(index, clazz, name_and_type);
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int class_index = in.readUnsignedShort();
		int name_and_type_index = in.readUnsignedShort();
		return new ConField(index, class_index, name_and_type_index);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(FIELD);
		super.write(out);
	}

	/**
	 * Needs compile() to have run first. Class, name and descriptor together make a field unique
	 * in the pool.
	 */
	String makeKey() {
		return makeKey(clazz.name.toString(),
				name_and_type.name.toString(),
				name_and_type.type.toString());
	}

	/**
	 * The "Field " prefix keeps a field from sharing a key with a method that has the same owner,
	 * name and type.
	 */
	static String makeKey(String class_name, String name, String type) {
		return "Field " + class_name + " " + name + " " + type;
	}

}
