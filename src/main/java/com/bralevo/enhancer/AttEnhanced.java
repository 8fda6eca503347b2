package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.Attribute;
import com.bralevo.enhancer.jvmlib.ConUtf;
import com.bralevo.enhancer.jvmlib.ConstantPool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This marks a class as having been enhanced.
 */
public class AttEnhanced extends Attribute {

	char category;
	int major_version;
	int minor_version;
	int third_version;

	/**
	 * Construct an enhanced attribute.
	 *
	 * @param name the name of the attribute
	 * @param category a character identifying the enhancer
	 * @param major_version the major version number of the enhancer
	 * @param minor_version the minor version number of the enhancer
	 * @param third_version third enhancer version number
	 */
	public AttEnhanced(ConUtf name, char category, int major_version,
		int minor_version, int third_version) {
		super(name);
		this.category = category;
		this.major_version = major_version;
		this.minor_version = minor_version;
		this.third_version = third_version;
	}

	/**
	 * Read a representation of this attribute from a stream.
	 */
	public static AttEnhanced read(ConUtf name, DataInputStream in,
		ConstantPool pool, Hashtable att_classes) throws IOException {

		// The length is read but not checked; the payload is always read as 14 fixed bytes.
		int length = in.readInt();
		char category = in.readChar();
		int major_version = in.readInt();
		int minor_version = in.readInt();
		int third_version = in.readInt();
		return new AttEnhanced(name, category, major_version, minor_version, third_version);
	}

	/**
	 * Write a representation of this attribute into a stream.
	 */
	@Override
	public void write(DataOutputStream out) throws IOException {
		// The superclass write is called first, ahead of this attribute's length and payload.
		super.write(out);
		// A UTF-16 char takes 2 bytes and three ints take 4 bytes each, so length is 14. read()
		// must consume the same fields in the same order.
		int length = 2 + 3 * 4;
		out.writeInt(length);
		out.writeChar(category);
		out.writeInt(major_version);
		out.writeInt(minor_version);
		out.writeInt(third_version);
	}

}
