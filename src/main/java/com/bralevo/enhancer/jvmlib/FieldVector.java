/*
 * Reads a count and then that many fields in stream order, so fieldAt(i) is the i-th field of the
 * class file.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A vector of fields.
 */
public class FieldVector extends WriteableVector {

    public FieldVector() {
    }

    public FieldVector(int initial_capacity) {
        super(initial_capacity);
    }

    public static FieldVector read(DataInputStream in, ConstantPool pool,
                                   Hashtable att_classes)
        throws IOException {
        int count = (int) in.readUnsignedShort();
        FieldVector vector = new FieldVector(count);
        // Each field read also consumes that field's attributes, so the next iteration starts at
        // the following field.
        for (int i = 0; i < count; i++) {
            Field field = Field.read(in, pool, att_classes);
            vector.addElement(field);
        }
        return vector;
    }

    /**
     * Gets the field entry at index `index'.
     */
    public Field fieldAt(int index) {
        return (Field) elementAt(index);
    }
}
