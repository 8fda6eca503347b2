/*
 * Reads one field entry from a class file stream: access flags, name index and descriptor index,
 * then its attributes, and only then resolves the two indexes against the pool, which must already
 * be fully read.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A field as defined in a class file.
 */
public class Field extends FieldOrMethod {

    public Field(int access_flags, ConUtf name, ConUtf descriptor,
                 AttributeVector attributes) {
        super(access_flags, name, descriptor, attributes);
    }

    static Field read(DataInputStream in, ConstantPool pool,
                      Hashtable att_classes)
        throws IOException {
        int access_flags = in.readUnsignedShort();
        int name_index = in.readUnsignedShort();
        int descriptor_index = in.readUnsignedShort();
        // Attributes follow the three shorts in the stream, so this read has to stay in this
        // position.
        AttributeVector attributes =
                AttributeVector.read(in, pool, att_classes);
        ConUtf name = (ConUtf) pool.get(name_index);
        ConUtf descriptor = (ConUtf) pool.get(descriptor_index);
        return new Field(access_flags, name, descriptor, attributes);
    }
}
