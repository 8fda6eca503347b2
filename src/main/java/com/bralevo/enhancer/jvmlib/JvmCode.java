package com.bralevo.enhancer.jvmlib;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Used for constructing JVM byte code streams.
 */
public class JvmCode extends ByteArrayOutputStream implements Opcodes {

    /**
     * Constructs an empty JVM byte code stream.
     */
    public JvmCode() {
    }

    /**
     * Constructs an empty JVM byte code stream for a class.
     */
    public JvmCode(ClassFile clazz) {
        // Constants used by the written code are added to this pool, so the constructor with no
        // class leaves pool null and only the writes that need no constant can be used.
        this.pool = clazz.pool;
    }

    /**
     * Writes an instruction with no operands.
     */
    public void write(byte opcode) {
        this.write((int) opcode);
    }

    /**
     * Writes an instruction followed by a byte operand.
     */
    public void write(byte opcode, byte immediate) {
        this.write(opcode);
        this.write(immediate);
    }

    /**
     * Writes an instruction followed by a 16 bit operand in big-endian
     * order.
     */
    public void write(byte opcode, int immediate) {
        this.write(opcode);
        // Writes the high byte and then the low byte; ByteArrayOutputStream.write keeps only the
        // low 8 bits of each int.
        this.write(immediate >> 8);
        this.write(immediate);
    }

    /**
     * Writes an instruction followed by two operands.
     */
    public void write(byte opcode, byte imm1, byte imm2) {
        this.write(opcode);
        this.write(imm1);
        this.write(imm2);
    }

    /**
     * Writes an instruction followed by a constant operand.
     */
    public void write(byte opcode, Constant constant) {
        switch(opcode) {
            case opc_ldc:
                // ldc has a one-byte operand, so the constant index must be below 256.
                this.write(opcode, (byte) constant.index);
                break;

            case opc_invokeinterface: {
                ConIMethod imethod = (ConIMethod) constant;
                // invokeinterface takes the argument width and a zero byte after the method index.
                byte width = (byte) imethod.argsWidth();
                this.write(opcode, imethod, width, (byte) 0);
                break;
            }

            default:
                this.write(opcode, constant.index);
                break;
        }
    }

    /**
     * Writes an instruction followed by a constant operand and two more
     * operands.
     */
    public void write(byte opcode, Constant constant, byte imm1, byte imm2) {
        this.write(opcode, constant.index);
        this.write(imm1);
        this.write(imm2);
    }

    /**
     * Writes an instruction followed by a constant representing a field or
     * method.
     */
    public void write(byte opcode, String class_name, String name, String desc) {
        switch(opcode) {
            case opc_getstatic:
            case opc_getfield:
            case opc_putstatic:
            case opc_putfield: {
                ConField field = pool.findField(class_name, name, desc);
                this.write(opcode, field);
                break;
            }

            case opc_invokevirtual:
            case opc_invokespecial:
            case opc_invokestatic: {
                ConMethod method = pool.findMethod(class_name, name, desc);
                this.write(opcode, method);
                break;
            }

            case opc_invokeinterface: {
                ConIMethod imethod = pool.findIMethod(class_name, name, desc);
                this.write(opcode, imethod);
                break;
            }

            default:
                throw new RuntimeException("Bad opcode: " + opcode);
        }
    }

    /**
     * Writes an instruction followed by a constant representing a field or
     * method.
     */
    public void write(byte opcode, FieldOrMethodInfo info) {
        this.write(opcode, info.class_name, info.name, info.desc);
    }

    /**
     * Writes an instruction followed by a constant representing a field or
     * method.
     */
    public void write(byte opcode, ClassFile clazz, FieldOrMethod info) {
        this.write(opcode, clazz.getName(), info.getName(), info.getType());
    }

    /**
     * Writes an instruction followed by a class name.
     */
    public void write(byte opcode, ClassFile clazz) {
        ConClass constant = pool.findClass(clazz.getName());
        this.write(opcode, constant);
    }

    /**
     * Writes an instruction followed by a label name.  The label is
     * assumed to be wide if the opcode is wide.
     */
    public void write(byte opcode, String string) {
        switch(opcode) {
            case opc_jsr:
            case opc_goto:
            case opc_ifnull:
            case opc_ifnonnull:
            case opc_if_icmpeq:
            case opc_if_icmpne:
            case opc_if_icmplt:
            case opc_if_icmpge:
            case opc_if_icmpgt:
            case opc_if_icmple:
            case opc_if_acmpeq:
            case opc_if_acmpne:
            case opc_ifeq:
            case opc_ifne:
            case opc_iflt:
            case opc_ifge:
            case opc_ifgt:
            case opc_ifle:
                this.write(opcode);
                // Branch offsets are relative to the opcode's own position, which is the last byte
                // written.
                this.write_label(this.size() - 1, false, string);
                break;

            case opc_jsr_w:
            case opc_goto_w:
                this.write(opcode);
                this.write_label(this.size() - 1, true, string);
                break;

            case opc_ldc:
            case opc_ldc_w: {
                ConString constant = this.pool.findString(string);
                this.write(opcode, constant);
                break;
            }

            case opc_new:
            case opc_anewarray:
            case opc_instanceof:
            case opc_checkcast: {
                ConClass constant = this.pool.findClass(string);
                this.write(opcode, constant);
                break;
            }

            default:
                throw new RuntimeException("Bad opcode: " + opcode);
        }
    }

    /**
     * Writes an integer.  This does not align onto 32 bit boundaries.
     */
    public void write_int(int x) {
        // Writes big-endian; each write keeps only the low 8 bits of its argument.
        this.write(x >> 24);
        this.write(x >> 16);
        this.write(x >> 8);
        this.write(x);
    }

    /**
     * Writes a 16 or 32 bit label operand.  The label is a forward
     * reference, i.e. this should be followed up with code to write the
     * label, by calling `label(String)'.  This method inserts a hole
     * that is automatically filled in by toByteArray().  Code using this
     * method must not attempt to write bytes to the code data before
     * calling toByteArray().
     */
    public void write_label(int relative_pc, boolean wide, String string) {
        // The operand position is the current size, taken before the padding that holds the place
        // for the later offset.
        LabelInfo info = new LabelInfo(this.size(), relative_pc, wide, string);
        this.write_padding(wide ? 4 : 2);
        label_list.addElement(info);
    }

    /**
     * Writes a lookupswitch instruction.  This method adds padding to the
     * opcode automatically.
     */
    public void write_lookupswitch(int[] keys, String[] targets,
                                   String default_target) {
        Util.jviAssert(keys.length == targets.length);
        int pc = this.size();
        int num_pairs = keys.length;
        // Pads so the 32-bit operands start on a multiple of 4 after the opcode byte; with pc 5,
        // padding is 2, and operands start at 8.
        int padding = 3 - pc % 4;
        this.write((byte) opc_lookupswitch);
        this.write_padding(padding);
        // Switch offsets are relative to the switch opcode's position pc.
        this.write_label(pc, true, default_target);
        this.write_int(num_pairs);
        for (int i = 0; i < num_pairs; i++) {
            this.write_int(keys[i]);
            this.write_label(pc, true, targets[i]);
        }
    }

    /**
     * Write padding.
     */
    public void write_padding(int count) {
        for (int i = 0; i < count; i++) {
            this.write(0);
        }
    }

    /**
     * Writes a tableswitch instruction.  This method adds padding to the
     * opcode automatically.
     */
    public void write_tableswitch(int low, int high, String[] targets) {
        // There must be one target for each value from low to high inclusive.
        Util.jviAssert(targets.length == high - low + 1);
        int pc = this.size();
        int num_targets = targets.length;
        int padding = 3 - pc % 4;
        this.write((byte) opc_tableswitch);
        this.write_padding(padding);
        this.write_int(low);
        this.write_int(high);
        for (int i = 0; i < num_targets; i++) {
            this.write_label(pc, true, targets[i]);
        }
    }

    /**
     * Adds a label so that forward references to it are resolved, i.e.
     * this moves the forward reference code that was already written into
     * a branch operand that now points to the position in the code you are
     * writing after this method is called.
     */
    public void label(String label_name) {
        // A label may be defined only once in a stream.
        if (this.label_table.get(label_name) != null) {
            throw new RuntimeException("Label already set: " + label_name);
        }
        Integer pc = new Integer(this.size());
        this.label_table.put(label_name, pc);
    }

    /**
     * Creates a byte array containing the code written to this stream.
     * This overrides the method in ByteArrayOutputStream and adds
     * processing for all symbolic label references that were entered
     * using `write_label'.  All labels must already have
     * been defined by calling `label(String)'.
     */
    public byte[] toByteArray() {
        // Offsets are patched into the copy returned, not into the stream's buffer, so each call
        // patches again from the stored label list.
        byte[] bytes = super.toByteArray();
        int length = label_list.size();
        for (int i = 0; i < length; i++) {
            LabelInfo info = (LabelInfo) label_list.elementAt(i);
            // An undefined label gives null here, which fails on the next line.
            Integer target_Int = (Integer) label_table.get(info.label);
            int target = target_Int.intValue();
            // Turns the absolute target into an offset from the instruction; target 20 with the
            // opcode at 12 gives 8.
            target -= info.relative_pc;
            if (info.wide) {
                Util.intToBytes(bytes, info.pc, target);
            } else {
                Util.shortToBytes(bytes, info.pc, (short) target);
            }
        }
        return bytes;
    }

    /**
     * The table of label names to pcs.
     */
    Hashtable label_table = new Hashtable();

    /**
     * A vector of LabelInfo instances.
     */
    Vector label_list = new Vector();

    ConstantPool pool;
}
