package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A table of line number entries.  Each entry associates a code pc with
 * a line number in the original source code.  This is used by debugging
 * and profiling tools.
 */
public class LineNumberTable extends WriteableVector {

    public LineNumberTable() {
    }

    public LineNumberTable(int initial_capacity) {
        super(initial_capacity);
    }

    /**
     * Reads a line number table from a data input stream and returns it.
     * @param in The input stream to extract the table from.
     * @return A LineNumberTable instance.
     */
    public static LineNumberTable read(DataInputStream in) throws IOException {
        // The table length is an unsigned 16-bit count followed by that many entries.
        int length = (int) in.readUnsignedShort();
        LineNumberTable vector = new LineNumberTable(length);
        for (int i = 0; i < length; i++) {
            LineNumber line_number = LineNumber.read(in);
            vector.addElement(line_number);
        }
        return vector;
    }

    /**
     * Gets the entry at index `index'.
     */
    public LineNumber lineNumberAt(int index) {
        // Throws ArrayIndexOutOfBoundsException when index is outside the table.
        return (LineNumber) elementAt(index);
    }
}
