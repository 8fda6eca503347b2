/*
 * Generates, as a new class file, the pickler subclass for a persistent class. It copies the base
 * class's version numbers, picks a superclass, and emits bytecode for a no-argument constructor,
 * an optional newInstance factory and pseudoConstruct. pseudoConstruct is built in one JvmCode
 * buffer: first a prologue that chains to the superclass, then, for each stored instance field,
 * one or more add_field calls. Each add_field call declares a public Attr field on the pickler and
 * appends the bytecode that creates, stores and registers that attribute. In the generated method
 * the session stays in local 1 and the latest attribute in local 2.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.ConIMethod;
import com.bralevo.enhancer.jvmlib.ConMethod;
import com.bralevo.enhancer.jvmlib.Field;
import com.bralevo.enhancer.jvmlib.FieldVector;
import com.bralevo.enhancer.jvmlib.JvmCode;
import com.bralevo.enhancer.jvmlib.Opcodes;
import com.bralevo.enhancer.jvmlib.Util;
import com.bralevo.jfv.Mapping;

/**
 * Build a pickler subclass for a PCClass.
 */
class ClassPickler extends ClassFile implements Opcodes, Descriptors {

    /**
     * All generation happens in the constructor, so a ClassPickler is complete as soon as it is
     * built. The analysis supplies the pickler name, the root flag, the category and the jfv mode.
     */
    ClassPickler(ClassFile base_class, ClassAnalysis analysis) {
        int i;

        minor_version = base_class.minor_version;
        major_version = base_class.major_version;

        Enhancer enhancer = analysis.enhancer;
        String pickler_name = analysis.pickler_name;
        String super_name;
        boolean super_is_Object = analysis.is_root;
        // A root class extends a fixed runtime pickler. Any other class extends its superclass's
        // pickler, so superclass com/x/Base gives com/x/Base_Pickler_Vj, which must offer a
        // no-argument constructor and pseudoConstruct(Session).
        if (super_is_Object) {
            // A root class in category 'c' that does not define hashCode gets the hash-aware
            // pickler base. Clearing super_is_Object makes pseudoConstruct chain to that base as
            // well.
            if (analysis.category == 'c'
                    && !analysis.defines_hashCode) {
                super_name =
                        "com/bralevo/trans/CapableWithHash_Pickler_Vj";
                super_is_Object = false;
            } else {
                super_name = "com/bralevo/trans/Pickler";
            }
        } else {
            super_name = base_class.super_class.name + "_Pickler_Vj";
        }

        access_flags = ACC_SYNCHRONIZED | ACC_PUBLIC;

        this_class = pool.findClass(pickler_name);
        super_class = pool.findClass(super_name);

        JvmCode code;

        // 1. Make constructor

        code = new JvmCode(this);
        // The constructor only calls the superclass no-argument constructor; the sizes 1, 1 cover
        // the single reference, this.
        ConMethod super_init =
                pool.findMethod(super_name, "<init>", "()V");

        code.write((byte) ALOAD_0);
        code.write((byte) INVOKESPECIAL, super_init);
        code.write((byte) RETURN);

        addMethod(ACC_PUBLIC, "<init>", "()V",
                1, 1, code, null, null);

        // 2. Add newInstance() if the base class is not abstract
        // newInstance(com.bralevo.fund.Handle handle)

        if ((base_class.access_flags & ACC_ABSTRACT) == 0) {
            // Abstract classes can't be instantiated, so they get no factory. The body is new
            // Base(handle) returned as a Jod, which needs a base constructor taking a Handle.
            // Stack depth 3 covers the NEW reference, its DUP and the handle.
            code = new JvmCode(this);

            String base_name = base_class.getName();
            ConMethod base_init =
                    pool.findMethod(base_name, "<init>",
                            "(Lcom/bralevo/fund/Handle;)V");

            code.write((byte) NEW, base_name);
            code.write((byte) DUP);
            code.write((byte) ALOAD_1);
            code.write((byte) INVOKESPECIAL, base_init);
            code.write((byte) ARETURN);

            addMethod(ACC_PUBLIC,
                    "newInstance", "(Lcom/bralevo/fund/Handle;)Lcom/bralevo/trans/Jod;",
                    3, 2, code, null, null);
        }

        // 3. Make pseudoConstruct(Session session)

        code = new JvmCode(this);
        ConMethod super_pseudo;

        // Chaining first lets the superclass pickler register its fields before this class's. A
        // root pickler extending plain Pickler has nothing to chain to.
        if (!super_is_Object) {
            super_pseudo =
                    pool.findMethod(super_name, "pseudoConstruct",
                            "(Lcom/bralevo/fund/Session;)V");

            code.write((byte) ALOAD_0);
            code.write((byte) ALOAD_1);
            code.write((byte) INVOKESPECIAL, super_pseudo);
        }

        // checkForSuper runs after any super chain and before the attribute table is created.
        code.write((byte) ALOAD_0);
        code.write((byte) INVOKEVIRTUAL,
                Pickler_checkForSuper);

        // attrDescs = new Hashtable();

        code.write((byte) ALOAD_0);
        // The table is assigned before any of the generated addAttribute calls below run.
        code.write((byte) NEW, "java/util/Hashtable");
        code.write((byte) DUP);
        code.write((byte) INVOKESPECIAL, Hashtable_init);
        code.write((byte) PUTFIELD, Pickler_attrDescs);

        FieldVector fields = base_class.fields;
        int fields_count = fields.size();

        for (i = 0; i < fields_count; i++) {
            Field field = fields.fieldAt(i);
            // Static fields are never persisted.
            if ((field.access_flags & ACC_STATIC) != 0)
                continue;

            String field_name = field.getName();
            // For jfv classes the database name comes from Mapping.transformNameForDbSchema;
            // otherwise it equals the Java name. Simple, handle and handle-array fields use it,
            // while the DVector and serialized cases register their generated names unchanged.
            String db_field_name = analysis.is_jfv ?
                    Mapping.transformNameForDbSchema(field.getName())
                    : field_name;
            String field_desc = field.getType();
            String[] type_info = enhancer.mapJavaDescToTypeInfo(field_desc);
            boolean is_java_transient =
                    (field.access_flags & ACC_TRANSIENT) != 0;
            // The Java transient flag is passed to the enhancer, which decides the field's
            // category.
            int field_category = enhancer.categoryOfField(base_class.getName(), field_name, is_java_transient);

            // Only fields of category 0 are stored

            if (field_category != 0)
                continue;

            // Is it a simple type?

            if (type_info != null) {

                // Yes

                String attr_type = type_info[1];
                // Index 1 of type_info is the Attr type and index 2 an optional method applied to
                // the new attribute; a null type_info means the type is not simple.
                String as_method = type_info[2];

                // map enum types to Strings

                if (enhancer.getEnumClasses().contains(field_desc)) {
                    // Enum fields are registered with a String descriptor, but the Attr type still
                    // comes from type_info.
                    field_desc = "Ljava/lang/String;";
                }

                // generic add field

                add_field(code, field_name, db_field_name, field_desc, attr_type, as_method);
                continue;
            }

            // Is it a DVector?

            if (field_desc.equals("Lcom/bralevo/util/DVector;")) {
                // A DVector field becomes four attributes. For field items these are
                // _vj_serial_items for its bytes, items for its handles, and the two int
                // attributes _vj_count_items and _vj_increment_items.
                String serial_name = "_vj_serial_" + field_name;
                String handles_name = field_name;
                String count_name = "_vj_count_" + field_name;
                String increment_name = "_vj_increment_" + field_name;

                add_field(code, serial_name, serial_name, "serial", "AttrByteArray",
                        null);
                add_field(code, handles_name, handles_name, field_desc, "AttrHandleArray",
                        null);
                add_field(code, count_name, count_name, "I", "AttrInt", null);
                add_field(code, increment_name, increment_name, "I", "AttrInt", null);

                continue;
            }

            // Is it some form of handle array?

            int dimension = Util.arrayDimension(field_desc);
            // Leading '[' characters are stripped to find the element type, so [[Lcom/x/A; has
            // dimension 2 and element Lcom/x/A;. Only dimensions 0 and 1 of a 'p' or 'c' class get
            // handle attributes; a two-dimensional array falls through to the serialized case.
            String base_field_desc = field_desc.substring(dimension);
            String base_field_type = Util.mapJavaDescToClass(base_field_desc);
            char base_category = enhancer.categoryOfClass(base_field_type);
            boolean base_is_persistent =
                    base_category == 'p'
                    || base_category == 'c';

            // Single persistent handle?

            if (dimension == 0 && base_is_persistent) {

                // Yes

                add_field(code, field_name, db_field_name, field_desc, "AttrHandle", null);

                continue;
            }

            // Handle array?

            if (dimension == 1 && base_is_persistent) {

                // Yes

                add_field(code, field_name, db_field_name, field_desc, "AttrHandleArray",
                        null);

                continue;
            }

            // It must be a normal Object field

            String serial_name = "_vj_serial_" + field_name;
            // Any other object field, including deeper arrays and classes outside 'p' and 'c', is
            // kept as serialized bytes plus a handle array under the field's own name.
            String handles_name = field_name;

            add_field(code, serial_name, serial_name, "serial", "AttrByteArray", null);
            add_field(code, handles_name, handles_name, field_desc, "AttrHandleArray",
                    null);
        }

        code.write((byte) RETURN);
        // The local count of 3 covers this, the session and the attribute that add_field keeps in
        // local 2.
        addMethod(ACC_PUBLIC,
                "pseudoConstruct", "(Lcom/bralevo/fund/Session;)V",
                5, 3, code, null, null);
    }

    // Generate the following for a field:
    //
    //  Attr fieldAttr = session.newAttr(dbFieldName)[.asMethod()];
    //  this.field = fieldAttr;
    //  this.addAttribute(dbFieldName, fieldDesc, fieldAttr);
    void add_field(JvmCode code,
                   String field_name, String db_field_name,
                   String field_desc, String attr_type,
                   String as_method) {
        // For example attr_type "AttrInt" gives the descriptor Lcom/bralevo/fund/AttrInt; and the
        // Session method newAttrInt(String).
        String attr_desc = "Lcom/bralevo/fund/" + attr_type + ";";
        String newAttr_name = "new" + attr_type;
        String newAttr_desc = "(Ljava/lang/String;)" + attr_desc;

        // The field is declared on the pickler itself, so the PUTFIELD below targets this class by
        // name.
        addField(ACC_PUBLIC, field_name, attr_desc);

        ConIMethod newAttr_imethod =
                pool.findIMethod("com/bralevo/fund/Session", newAttr_name, newAttr_desc);

        code.write((byte) ALOAD_1);
        code.write((byte) LDC_W, db_field_name);
        code.write((byte) INVOKEINTERFACE, newAttr_imethod);
        // The optional method is invoked on the new attribute through its own interface and must
        // return that same interface type.
        if (as_method != null) {
            String attr_class = "com/bralevo/fund/" + attr_type;
            ConIMethod as_imethod =
                    pool.findIMethod(attr_class, as_method,
                            "()L" + attr_class + ";");
            code.write((byte) INVOKEINTERFACE, as_imethod);
        }
        // Local 2 holds the attribute so it can be stored in the field and then passed to
        // addAttribute without creating it twice. Each field's code overwrites it.
        code.write((byte) ASTORE_2);

        code.write((byte) ALOAD_0);
        code.write((byte) ALOAD_2);
        code.write((byte) PUTFIELD, getName(), field_name, attr_desc);

        // addAttribute receives the database name and the field descriptor, which is String for
        // enums and the literal serial for serialized bytes.
        code.write((byte) ALOAD_0);
        code.write((byte) LDC_W, db_field_name);
        code.write((byte) LDC_W, field_desc);
        code.write((byte) ALOAD_2);
        code.write((byte) INVOKEVIRTUAL, Pickler_addAttribute);
    }
}
