/*
 * Shared part of field, method and interface-method references. A read entry holds only two pool
 * indices until compile() resolves them. An entry built from objects is linked from the start.
 * getName, getType and write dereference the links, so they need a linked entry.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConFieldOrMethod represents a constant pool field or method reference.
 * It has references to ConClass and ConNameAndType.
 */
public abstract class ConFieldOrMethod extends Constant {

	public ConClass clazz;
	public ConNameAndType name_and_type;

	private int class_index;
	private int name_and_type_index;

	ConFieldOrMethod(int index, int class_index, int name_and_type_index) {
		super(index);
		this.class_index = class_index;
		this.name_and_type_index = name_and_type_index;
	}

	ConFieldOrMethod(int index, ConClass clazz, ConNameAndType name_and_type) {
		super(index);
		this.clazz = clazz;
		this.name_and_type = name_and_type;
	}

	public String getName() {
		return name_and_type.name.toString();
	}

	public String getType() {
		return name_and_type.type.toString();
	}

	/**
	 * Writes the two referenced entries' 2-byte indices; the subclass writes the tag byte first.
	 */
	public void write(DataOutputStream out) throws IOException {
		clazz.writeIndex(out);
		name_and_type.writeIndex(out);
	}

	/**
	 * A null clazz marks an unlinked entry; both links are set together, and a linked entry is
	 * left unchanged.
	 */
	void compile(ConstantPool pool) {
		if (clazz == null) {
			clazz = (ConClass) pool.get(class_index);
			name_and_type = (ConNameAndType) pool.get(name_and_type_index);
		}
	}

}
