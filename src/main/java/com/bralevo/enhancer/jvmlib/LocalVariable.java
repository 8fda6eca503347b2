package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in a local variable table (or local variable type table).
 */
public class LocalVariable implements Writeable {

    /**
     * The range of the code, start and length, in which the variable has a value.
     */
    public int start_pc, length;

    /**
     * The local slot of the variable.
     */
    public int index;

    /**
     * The variable's name and its descriptor (or signature).
     */
    public ConUtf name, descriptor;

    public LocalVariable(int start_pc, int length, ConUtf name, ConUtf descriptor, int index) {
        this.start_pc = start_pc;
        this.length = length;
        this.name = name;
        this.descriptor = descriptor;
        this.index = index;
    }

    /**
     * Reads a local variable entry from a data input stream and returns it.
     */
    public static LocalVariable read(DataInputStream in, ConstantPool pool) throws IOException {
        // Read in class file order: start_pc, length, name index, descriptor index, slot; each is
        // an unsigned 16-bit value, 0 to 65535.
        int start_pc = in.readUnsignedShort();
        int length = in.readUnsignedShort();
        // The cast throws ClassCastException if the pool entry is not a ConUtf.
        ConUtf name = (ConUtf) pool.get(in.readUnsignedShort());
        ConUtf descriptor = (ConUtf) pool.get(in.readUnsignedShort());
        int index = in.readUnsignedShort();
        return new LocalVariable(start_pc, length, name, descriptor, index);
    }

    public void write(DataOutputStream out) throws IOException {
        // Written in the order read. writeShort keeps the low 16 bits, so 40000 becomes (short)
        // -25536, is written as 0x9C40 and is read back as 40000.
        out.writeShort((short) start_pc);
        out.writeShort((short) length);
        out.writeShort((short) name.index);
        out.writeShort((short) descriptor.index);
        out.writeShort((short) index);
    }
}
