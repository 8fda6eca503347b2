/*
 * Method reference entry. Reading yields a class index and a name-and-type index, which compile()
 * in ConFieldOrMethod resolves. makeKey and write dereference those links, so they need a linked
 * entry.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConMethod represents a constant pool method reference.
 */
public class ConMethod extends ConFieldOrMethod {

	ConMethod(int index, int class_index, int name_and_type_index) {
		super(index, class_index, name_and_type_index);
	}

	ConMethod(int index, ConClass clazz, ConNameAndType name_and_type) {
		super(index, clazz, name_and_type);
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int class_index = in.readUnsignedShort();
		int name_and_type_index = in.readUnsignedShort();
		return new ConMethod(index, class_index, name_and_type_index);
	}

	public void write(DataOutputStream out) throws IOException {
		// write(int) emits only the low 8 bits, so the tag goes out as one byte, as with
		// writeByte.
		out.write(METHOD);
		super.write(out);
	}

	String makeKey() {
		return makeKey(
				clazz.name.toString(),
				name_and_type.name.toString(),
				name_and_type.type.toString());
	}

	/**
	 * For example, class java/lang/Object, name <init> and type ()V give "Method java/lang/Object
	 * <init> ()V".
	 */
	static String makeKey(String class_name, String name, String type) {
		return "Method " + class_name + " " + name + " " + type;
	}

}
