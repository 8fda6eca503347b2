package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConClass represents a constant pool class. It has a reference to
 * a ConUtf containing the class name. You have to link the object to be
 * useful.
 */
public class ConClass extends Constant {

	public ConUtf name;
	private int name_index;

	/**
	 * This instance is unusable until compile() resolves name_index. Before that, getName, write
	 * and makeKey fail on a null name.
	 */
	ConClass(int index, int name_index) {
		super(index);
		this.name_index = name_index;
	}

	ConClass(int index, ConUtf name) {
		super(index);
		this.name = name;
	}

	/**
	 * Return the name of the class.
	 */
	public String getName() {
		return name.toString();
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int name_index = in.readUnsignedShort();
		return new ConClass(index, name_index);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(CLASS);
		name.writeIndex(out);
	}

	void compile(ConstantPool pool) {
		// Running compile() twice does nothing the second time. Instances built with a ConUtf are
		// never resolved again.
		if (name == null) {
			name = (ConUtf) pool.get(name_index);
			name.compile(pool);
		}
	}

	String makeKey() {
		return makeKey(name.toString());
	}

	static String makeKey(String name) {
		return "Class " + name;
	}
}
