package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in a line number table.
 */
public class LineNumber implements Writeable {

    /**
     * The start offset of the code this entry is associated with.
     */
    public int start_pc;

    /**
     * The line number in the source code.
     */
    public int line_number;

    /**
     * Constructs a new LineNumber.
     */
    public LineNumber(int start_pc, int line_number) {
        this.start_pc = start_pc;
        this.line_number = line_number;
    }

    /**
     * Reads a line number entry from a data input stream and returns it.
     * @param in The input stream to extract the entry from.
     * @return A LineNumber instance.
     */
    public static LineNumber read(DataInputStream in) throws IOException {
        // Both values are unsigned 16-bit, read in the order start then line.
        int start_pc = (int) in.readUnsignedShort();
        int line_number = (int) in.readUnsignedShort();
        return new LineNumber(start_pc, line_number);
    }

    public void write(DataOutputStream out) throws IOException {
        // Values are cut to 16 bits, so they must stay within 0 to 65535.
        out.writeShort((short) start_pc);
        out.writeShort((short) line_number);
    }
}
