package com.bralevo.enhancer.jvmlib;

/**
 * Information on a forward label reference.
 */
class LabelInfo {

    /**
     * The pc for the label operand.  This is where the 16 or 32 bit value
     * must be written.
     */
    int pc;

    /**
     * The pc of the start of the instruction this label relates to.
     */
    int relative_pc;

    /**
     * The label reference is wide (i.e. 32 bits)?
     */
    boolean wide;

    /**
     * The name of the label e.g. L1.
     */
    String label;

    /**
     * pc is the operand position to patch, and relative_pc the position the offset is measured
     * from.
     */
    LabelInfo(int pc, int relative_pc, boolean wide, String label) {
        this.pc = pc;
        this.relative_pc = relative_pc;
        this.wide = wide;
        this.label = label;
    }
}
