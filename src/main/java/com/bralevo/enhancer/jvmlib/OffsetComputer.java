package com.bralevo.enhancer.jvmlib;

/***
 * Computes the offsets of the opcodes in the new generated code.  Puts
 * the new pc of each opcode in the new_pcs array in CodeModifier.
 */
class OffsetComputer extends CodeParser {

    int new_pc;
    CodeModifier mod;


    OffsetComputer(CodeModifier mod) {
        super(mod.code);
        this.mod = mod;
        this.new_pc = 0;
        // There is one extra slot at the end for the new code length, so a branch to the end of
        // the code can be mapped too.
        mod.new_pcs = new int[code.length + 1];
    }


    public void parseAll() {
        super.parseAll();
        // The final slot holds the total length of the new code.
        mod.new_pcs[mod.new_pcs.length - 1] = new_pc;
    }


    protected void parse(int pc, byte opcode, int opcode_size, int operand1,
                         int operand2) {
        int insertion_size = length_of_array(mod.insertions_before[pc], 0);
        new_pc += insertion_size;
        // new_pcs[pc] points past the insertions made before the opcode, at the opcode itself.
        mod.new_pcs[pc] = new_pc;
        switch (opcode) {
        case -86:   // tableswitch
        case -85:   // lookupswitch
            // Adjust for variable padding.
            int original_padding = 3 - (pc % 4);
            // Padding puts the switch operands on a 4-byte boundary. For example, pc 5 needs 2 pad
            // bytes, but if new_pc is 8 it needs 3, so the size grows by 1.
            int new_padding = 3 - (new_pc % 4);
            opcode_size = opcode_size - original_padding + new_padding;
        }
        // An explicit replacement length takes the place of the adjusted opcode size.
        new_pc += (length_of_array(mod.replacements[pc], opcode_size)
                   + length_of_array(mod.insertions_after[pc], 0));
    }


    private static int length_of_array(byte[] array, int default_if_null) {
        return (array == null) ? default_if_null : array.length;
    }

}
