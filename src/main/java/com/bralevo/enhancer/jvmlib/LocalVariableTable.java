package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A table of variable entries.  Each entry describes the local variable
 * that is stored in a particular register (i.e. index) for a specific
 * range of the code in the method that it belongs to.  This is used by
 * debuggers.
 */
public class LocalVariableTable extends WriteableVector {

    public LocalVariableTable() {
    }

    public LocalVariableTable(int initial_capacity) {
        super(initial_capacity);
    }

    /**
     * Reads a local variable table from a data input stream and returns it.
     * @param in The input stream to extract the table from.
     * @param pool The pool for the class file the table is in.
     * @return A LocalVariableTable instance.
     */
    public static LocalVariableTable read(DataInputStream in,
                                          ConstantPool pool)
        throws IOException {
        // The table length is an unsigned 16-bit count; each entry may refer to constants in pool.
        int length = (int) in.readUnsignedShort();
        LocalVariableTable vector = new LocalVariableTable(length);
        for (int i = 0; i < length; i++) {
            LocalVariable local_variable = LocalVariable.read(in, pool);
            vector.addElement(local_variable);
        }
        return vector;
    }

    /**
     * Gets the entry at index `index'.
     */
    public LocalVariable localVariableAt(int index) {
        // Throws ArrayIndexOutOfBoundsException when index is outside the table.
        return (LocalVariable) elementAt(index);
    }
}
