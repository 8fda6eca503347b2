package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A table of exception entries.  Each entry describes a section of code
 * and how a particular exception should be handled if it is thrown within
 * this section of code.
 */
public class ExceptionTable extends WriteableVector {

    public ExceptionTable() {
    }

    public ExceptionTable(int initial_capacity) {
        super(initial_capacity);
    }

    /**
     * Reads an exception table from a data input stream and returns it.
     * @param in The input stream to extract the exceptions from.
     * @param pool The pool for the class file the table is in.
     * @return An ExceptionTable instance.
     */
    public static ExceptionTable read(DataInputStream in, ConstantPool pool)
        throws IOException {
        // The table length is an unsigned 16-bit count followed by that many entries.
        int length = (int) in.readUnsignedShort();
        ExceptionTable vector = new ExceptionTable(length);
        for (int i = 0; i < length; i++) {
            Exception exception = Exception.read(in, pool);
            vector.addElement(exception);
        }
        return vector;
    }

    /**
     * Gets the exception entry at index `index'.
     */
    public Exception exceptionAt(int index) {
        return (Exception) elementAt(index);
    }
}
