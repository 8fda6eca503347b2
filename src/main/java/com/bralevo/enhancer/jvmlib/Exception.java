package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in an exceptions table.
 */
public class Exception implements Writeable {

    /**
     * The start offset of the code protected by the handler.
     */
    public int start_pc;

    /**
     * The end offset of the code protected by the handler.
     */
    public int end_pc;

    /**
     * The offset of the handler entry point in the code array.
     */
    public int handler_pc;

    /**
     * The type of exception being caught.  If this is null then the
     * handler catches any exception.  This must be null for finally
     * handlers.
     */
    public ConClass catch_type;

    /**
     * Constructs a new exception handler.
     */
    public Exception(int start_pc, int end_pc, int handler_pc,
                     ConClass catch_type) {
        this.start_pc = start_pc;
        this.end_pc = end_pc;
        this.handler_pc = handler_pc;
        this.catch_type = catch_type;
    }

    /**
     * Reads an exception handler from a data input stream and returns it.
     * @param in The input stream to extract the exceptions from.
     * @param pool The pool for the class file the exception is in.
     * @return An Exception instance.
     */
    public static Exception read(DataInputStream in, ConstantPool pool)
        throws IOException {
        // The four fields are unsigned 16-bit values in this order: start, end, handler, catch
        // type index.
        int start_pc = (int) in.readUnsignedShort();
        int end_pc = (int) in.readUnsignedShort();
        int handler_pc = (int) in.readUnsignedShort();
        int catch_index = (int) in.readUnsignedShort();
        // Index 0 names no class, and slot 0 of the pool is null, so a catch-all handler reads
        // back with a null catch_type.
        ConClass catch_type = (ConClass) pool.get(catch_index);
        return new Exception(start_pc, end_pc, handler_pc, catch_type);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort((short) start_pc);
        out.writeShort((short) end_pc);
        out.writeShort((short) handler_pc);
        // A null catch type is written as index 0, matching the way read maps index 0 back to
        // null.
        if (catch_type == null) {
            out.writeShort(0);
        } else {
            catch_type.writeIndex(out);
        }
    }
}
