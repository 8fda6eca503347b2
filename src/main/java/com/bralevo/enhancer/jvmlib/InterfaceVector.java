/*
 * Keeps a class's interface list as ConClass constants: read turns each 16-bit pool index from the
 * stream into its constant, and write emits the count followed by each constant's index.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class InterfaceVector extends Vector implements Writeable {

    public InterfaceVector() {
    }

    public InterfaceVector(int initial_capacity) {
        super(initial_capacity);
    }

    public static InterfaceVector read(DataInputStream in, ConstantPool pool)
        throws IOException {
        int count = (int) in.readUnsignedShort();
        InterfaceVector vector = new InterfaceVector(count);
        for (int i = 0; i < count; i++) {
            int interface_index = (int) in.readUnsignedShort();
            // The pool must already hold a ConClass at this index; otherwise the cast fails.
            ConClass constant = (ConClass) pool.get(interface_index);
            vector.addElement(constant);
        }
        return vector;
    }

    public static void write(InterfaceVector vector, DataOutputStream out)
        throws IOException {
        // A null vector is written as a count of 0, so a class with no interface list still gets
        // an empty table.
        if (vector == null) {
            out.writeShort(0);
        } else {
            vector.write(out);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        int count = size();
        out.writeShort((short) count);
        for (int i = 0; i < count; i++) {
            ConClass constant = (ConClass) elementAt(i);
            constant.writeIndex(out);
        }
    }

    /**
     * Gets the interface entry at index `index'.
     */
    public ConClass interfaceAt(int index) {
        return (ConClass) elementAt(index);
    }
}
