/*
 * Scans one method's code and swaps each INVOKESPECIAL of Object.clone() for an INVOKESPECIAL of
 * Jod.clone, leaving every other instruction as it is.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.AttCode;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.CodeReplacer;
import com.bralevo.enhancer.jvmlib.ConMethod;
import com.bralevo.enhancer.jvmlib.ConstantPool;
import com.bralevo.enhancer.jvmlib.JvmCode;

/**
 * <code>CloneReplacer</code> rewrites special calls to Object.clone()
 * into calls to Jod.clone().
 */
class CloneReplacer extends CodeReplacer implements Descriptors {

    private ClassFile clazz;
    private ConstantPool pool;

    CloneReplacer(AttCode code, ClassFile clazz) {
        super(code);
        this.clazz = clazz;
        pool = clazz.pool;
        // Rewriting starts at once, so constructing the replacer already changes the code.
        replaceAll();
    }

    @Override
    protected byte[] replace(int pc, byte opcode, int opcode_size,
                             int operand1, int operand2) {

        // Returning null keeps the original instruction. Only an exact class, name and descriptor
        // match is replaced, so an INVOKEVIRTUAL of clone is left alone.
        if (opcode == INVOKESPECIAL) {
            ConMethod method = (ConMethod) pool.get(operand1);
            String method_class = method.clazz.getName();
            String method_name = method.getName();
            String method_desc = method.getType();

            // Replace Object.clone with Jod.clone

            if (method_class.equals("java/lang/Object")
                    && method_name.equals("clone")
                    && method_desc.equals("()Ljava/lang/Object;")) {
                JvmCode code = new JvmCode(clazz);
                code.write((byte) INVOKESPECIAL, Jod_clone);
                return code.toByteArray();
            }

            return null;
        }

        return null;
    }
}
