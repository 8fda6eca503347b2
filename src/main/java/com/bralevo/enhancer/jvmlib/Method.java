/*
 * Holds one method entry of a class file; read takes the access flags and two constant-pool
 * indices as unsigned 16-bit values, then the attribute table, and resolves name and descriptor
 * through the pool.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Method extends FieldOrMethod {
//---------------------------------------------------------------------

	public Method(int access_flags, ConUtf name, ConUtf descriptor,
				  AttributeVector attributes) {
		super(access_flags, name, descriptor, attributes);
	}

//---------------------------------------------------------------------

	public AttCode getCode() {
		for (int i=0, n=attributes.size(); i<n; i++) {
			try {
				// An attribute that fails the cast is skipped, so the first AttCode in the table
				// is returned and null comes back only when none matches.
				return (AttCode)attributes.attributeAt(i);
			} catch (ClassCastException ex) {
				// just try the next attribute
			}
		}
		return null;
	}

//---------------------------------------------------------------------

	public static Method read(DataInputStream in, ConstantPool pool,
							  Hashtable att_classes) throws IOException {
		int access_flags = in.readUnsignedShort();
		int name_index = in.readUnsignedShort();
		int descriptor_index = in.readUnsignedShort();
		AttributeVector attributes = AttributeVector.read(in, pool, att_classes);
		ConUtf name = (ConUtf)pool.get(name_index);
		ConUtf descriptor = (ConUtf)pool.get(descriptor_index);
		return new Method(access_flags, name, descriptor, attributes);
	}

//---------------------------------------------------------------------
}
