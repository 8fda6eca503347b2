package com.bralevo.enhancer.jvmlib;

/***
 * Copies the opcodes, with the insertions and replacements applied and
 * the branch offsets fixed up, into a JvmCode so we get a nice byte[] again.
 */
class NewCodeGenerator extends CodeParser {

    CodeModifier mod;
    JvmCode new_jvm_code;


    NewCodeGenerator(CodeModifier mod) {
        super(mod.code);
        this.mod = mod;
        this.new_jvm_code = new JvmCode();
    }

    protected void parse(int pc, byte opcode, int opcode_size, int operand1,
                         int operand2) {
        // Bytes inserted before this opcode come before its replacement, so branches aimed at this
        // pc land on the inserted code.
        byte[] insertion = mod.insertions_before[pc];
        if (insertion != null)
            new_jvm_code.write(insertion, 0, insertion.length);
        byte[] replacement = mod.replacements[pc];
        if (replacement == null) {
            // Switch opcodes are rebuilt because their padding and all their jump offsets depend
            // on the new pc.
            if (opcode == -85) {            // lookupswitch
                replacement = mod.lookupswitchFixup(code, pc, mod.new_pcs);
            } else if (opcode == -86) {     // tableswitch
                replacement = mod.tableswitchFixup(code, pc, mod.new_pcs);
            } else {
                // Other opcodes are copied unchanged, and only branch offsets are recomputed from
                // new_pcs.
                replacement = new byte[opcode_size];
                System.arraycopy(code, pc, replacement, 0, opcode_size);
                switch (opcode) {
                case -103:  // ifeq
                case -102:  // ifne
                case -101:  // iflt
                case -100:  // ifge
                case -99:   // ifgt
                case -98:   // ifle
                case -97:   // if_icmpeq
                case -96:   // if_icmpne
                case -95:   // if_icmplt
                case -94:   // if_icmpge
                case -93:   // if_icmpgt
                case -92:   // if_icmple
                case -91:   // if_acmpeq
                case -90:   // if_acmpne
                case -89:   // goto
                case -88:   // jsr
                case -58:   // ifnull
                case -57:   // ifnonnull
                    // The 16-bit offset starts at byte 1, just after the opcode.
                    mod.shortBranchFixup(pc, replacement, 1, mod.new_pcs);
                    break;

                case -56:   // goto_w
                case -55:   // jsr_w
                    // goto_w and jsr_w carry a 32-bit offset, also starting at byte 1.
                    mod.intBranchFixup(pc, replacement, 1, mod.new_pcs);
                    break;
                }
            }
        }
        // An explicit replacement is written as given, with no branch fixup applied.
        new_jvm_code.write(replacement, 0, replacement.length);
        insertion = mod.insertions_after[pc];
        if (insertion != null)
            new_jvm_code.write(insertion, 0, insertion.length);
    }

}
