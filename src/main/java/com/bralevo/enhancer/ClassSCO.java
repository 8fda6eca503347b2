/*
 * Rewrites a class in place into an SCO. A class whose superclass is Object is re-parented onto
 * com/bralevo/trans/SCO, with its super constructor calls fixed up, and is then made aware through
 * ClassAware. For each instance field it adds a public final getter and setter pair named after
 * the class and field, which field accesses are meant to call instead of GETFIELD and PUTFIELD.
 * Setters mark the object dirty before storing; getters may pass the value to a setOwner method
 * before returning it.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.ConstantPool;
import com.bralevo.enhancer.jvmlib.Field;
import com.bralevo.enhancer.jvmlib.FieldVector;
import com.bralevo.enhancer.jvmlib.JvmCode;
import com.bralevo.enhancer.jvmlib.MethodInfo;
import com.bralevo.enhancer.jvmlib.Opcodes;
import com.bralevo.enhancer.jvmlib.Util;

/**
 * Make an SCO subclass. getfield/putfield will be translated to calls
 * to these methods.
 */
class ClassSCO implements Opcodes, Descriptors {

    static void makeSCO(ClassFile clazz, Enhancer enhancer) {

        ConstantPool pool = clazz.pool;
        String class_name = clazz.getName();
        String super_name = clazz.getSuperName();

        // If it has no superclass add SCO as the superclass.

        if (super_name.equals("java/lang/Object")) {
            super_name = "com/bralevo/trans/SCO";
            clazz.super_class = pool.findClass(super_name);

            Util.fixup_init(clazz, "java/lang/Object", super_name);
        }

        ClassAware.makeAware(clazz, enhancer);

        // Translating the class name with '_' keeps each accessor name a single identifier of the
        // form _vj_getfield_<name>_<field>.
        String class_name_with_lines = Util.translateClassName(class_name, '_');

        FieldVector fields = clazz.fields;
        int fields_count = fields.size();
        JvmCode get_code;
        JvmCode put_code;

        for (int i = 0; i < fields_count; i++) {
            Field field = fields.fieldAt(i);
            if ((field.access_flags & ACC_STATIC) != 0)
                continue;

            String field_name = field.getName();
            String field_desc = field.getType();
            enhancer.mapJavaDescToTypeInfo(field_desc);

            get_code = new JvmCode(clazz);
            put_code = new JvmCode(clazz);

            // Mark this object dirty at the start of put

            put_code.write((byte) ALOAD_0);
            // dirty is called before the store, so the object is marked even when the new value
            // equals the old one.
            put_code.write((byte) INVOKEVIRTUAL, SCO_dirty);

            // Get this.field pushed on the stack

            get_code.write((byte) ALOAD_0);
            get_code.write((byte) GETFIELD, clazz, field);

            // this.field = newValue directly

            put_code.write((byte) ALOAD_0);
            // The new value is parameter 1 and is loaded with the opcode for its type.
            put_code.write(Util.mapJavaDescToLoadOp(field_desc, 1));
            put_code.write((byte) PUTFIELD, clazz, field);

            // If the field type has a setOwner method, pass it the field value
            // and this.owner before returning the field.

            MethodInfo setOwner_method =
                    enhancer.mapJavaDescToSetOwnerMethod(field_desc);

            // setOwner is wired in only when SCO tracking is on or the method is SCO's own
            // setOwner; otherwise the getter just returns the field.
            if (setOwner_method != null
                    && (enhancer.trackSCOs()
                    || setOwner_method == SCO_setOwner
            )) {
                // The value is saved in local 1 because the static setOwner call consumes it
                // together with this.owner, and it must be reloaded to be returned.
                get_code.write((byte) ASTORE_1);
                get_code.write((byte) ALOAD_1);
                get_code.write((byte) ALOAD_0);
                get_code.write((byte) GETFIELD, SCO_owner);
                get_code.write((byte) INVOKESTATIC, setOwner_method);
                get_code.write((byte) ALOAD_1);
            }

            // return the field

            get_code.write(Util.mapJavaDescToReturnOp(field_desc));

            // Finish up

            put_code.write((byte) RETURN);

            String getfield_name =
                    "_vj_getfield_" + class_name_with_lines + "_" + field_name;
            String putfield_name =
                    "_vj_putfield_" + class_name_with_lines + "_" + field_name;
            clazz.addMethod(
                    ACC_PUBLIC | ACC_FINAL, getfield_name,
                    "()" + field_desc,
                    3, 3, get_code, null, null);
            clazz.addMethod(
                    ACC_PUBLIC | ACC_FINAL, putfield_name,
                    "(" + field_desc + ")V",
                    3, 3, put_code, null, null);
        }
    }
}
