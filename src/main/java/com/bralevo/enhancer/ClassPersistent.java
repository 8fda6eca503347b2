/*
 * Rewrites a parsed class file in place so that its instances can be stored and reloaded by the
 * persistence runtime. makePersistent may first move a root class onto a runtime superclass. It
 * then opens five bytecode buffers shared across the whole method: pickle, unpickle, neighbors,
 * invalidate and update-fully. Each buffer may begin with a call to the superclass's version of
 * that method, depending on whether the class is a root. A single pass over the non-static fields
 * appends per-field code to these buffers and emits final getter, putter and flags methods for
 * each field. Only after that pass are the buffers closed with a return and installed, followed by
 * the serialization hooks and timestamp helper.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.AttCode;
import com.bralevo.enhancer.jvmlib.AttConstantValue;
import com.bralevo.enhancer.jvmlib.AttributeVector;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.ClassVector;
import com.bralevo.enhancer.jvmlib.CodeModifier;
import com.bralevo.enhancer.jvmlib.ConClass;
import com.bralevo.enhancer.jvmlib.ConField;
import com.bralevo.enhancer.jvmlib.ConMethod;
import com.bralevo.enhancer.jvmlib.ConstantPool;
import com.bralevo.enhancer.jvmlib.ExceptionTable;
import com.bralevo.enhancer.jvmlib.Field;
import com.bralevo.enhancer.jvmlib.FieldVector;
import com.bralevo.enhancer.jvmlib.JvmCode;
import com.bralevo.enhancer.jvmlib.Method;
import com.bralevo.enhancer.jvmlib.MethodInfo;
import com.bralevo.enhancer.jvmlib.Opcodes;
import com.bralevo.enhancer.jvmlib.Util;

/**
 * Enhance the class file to make it persistence capable.
 *
 * For each non-static field, accessor methods are generated and,
 * depending on the kind of the field, pickling, unpickling, neighbor
 * and invalidation code is added.
 */
class ClassPersistent implements Opcodes, Descriptors {

    /**
     * Make clazz capable of persistence.
     */
    static void makePersistent(ClassFile clazz, ClassAnalysis analysis) {
        // The enhancer supplies the configuration, the field and class categories, and the type
        // mappings that decide which code each field receives.
        Enhancer enhancer = analysis.enhancer;
        String class_name = clazz.getName();
        String pickler_name = analysis.pickler_name;
        // Turns the internal pickler name into a field descriptor, e.g. "x/Y" becomes "Lx/Y;", for
        // use in the class-specific pickle method signatures.
        String pickler_desc = 'L' + pickler_name + ';';
        ConstantPool pool = clazz.pool;
        // super_is_jod starts equal to is_root. It only decides whether the pickle and unpickle
        // buffers chain to a superclass method. The CapableWithHash case below resets it.
        boolean super_is_jod = analysis.is_root;
        // Computed before any member is added or the superclass is replaced, so the value is taken
        // from the class as it was before enhancement. It is used later only if the class declares
        // no serialVersionUID.
        long serialVersionUID = clazz.computeSerialVersionUID();
        String super_name;
        if (super_is_jod) {
            // Category 'p' roots extend Persistent. Other roots extend Jod when they define
            // hashCode, and CapableWithHash otherwise. In that last case super_is_jod becomes
            // false, so pickling chains into CapableWithHash's own per-class methods. Neighbors,
            // invalidate and update-fully still test is_root and so treat the class as a root.
            if (analysis.category == 'p') {
                super_name = "com/bralevo/trans/Persistent";
            } else {
                if (analysis.defines_hashCode) {
                    super_name = "com/bralevo/trans/Jod";
                } else {
                    super_name = "com/bralevo/trans/CapableWithHash";
                    super_is_jod = false;
                }
            }
            // Replaces the superclass entry with a constant-pool class reference for the chosen
            // runtime class.
            clazz.super_class = pool.findClass(super_name);
            // Retargets the existing constructors from java/lang/Object to the new superclass.
            // Changing super_class alone would leave their super-constructor calls aimed at the
            // old one.
            Util.fixup_init(clazz, "java/lang/Object", super_name);
        } else {
            // A non-root class keeps its superclass. The code below invokes generated methods on
            // that superclass by name (_vj_neighbors, _vj_invalidate, _vj_update_fully and the
            // per-class pickle methods), so the superclass must carry them.
            super_name = clazz.getSuperName();
        }

        // make the class aware
        ClassAware.makeAware(clazz, enhancer);

        // These names are embedded in generated method names. Each level of a hierarchy therefore
        // gets its own _vj_pickle_<name> and _vj_unpickle_<name>, and an invokespecial to the
        // superclass's version does not resolve back to this class's method.
        String class_name_with_lines =
            Util.translateClassName(class_name, '_');
        String super_name_with_lines =
            Util.translateClassName(super_name, '_');
        // The name of the long field that holds the object id on root classes. It comes from the
        // configuration and is looked up per class.
        String oid_attr_name = enhancer.config.oidAttrName(class_name);
        JvmCode code;

        // add a constructor that takes a handle as an arg
        code = new JvmCode(clazz);
        // Adds a public constructor taking a Handle that only forwards to the superclass's Handle
        // constructor. Its max stack and max locals are 2 and 2, for this and the handle.
        ConMethod super_init_method = pool.findMethod(super_name, "<init>",
            "(Lcom/bralevo/fund/Handle;)V");
        code.write((byte)opc_aload_0);
        code.write((byte)opc_aload_1);
        code.write((byte)opc_invokespecial, super_init_method);
        code.write((byte)opc_return);
        clazz.addMethod(ACC_PUBLIC, "<init>", "(Lcom/bralevo/fund/Handle;)V",
            2, 2, code, null, null);

        // Per-class method names, distinct for every class in the hierarchy, which hold only the
        // code for this class's own fields.
        String class_pickle_name = "_vj_pickle_" + class_name_with_lines;
        String class_unpickle_name = "_vj_unpickle_" + class_name_with_lines;

        String class_pickle_desc;
        class_pickle_desc = "(" + pickler_desc + "Lcom/bralevo/fund/Handle;)V";
        String super_pickler_desc;
        // The superclass's pickler type is its internal name plus "_Pickler_Vj", e.g. "x/Base"
        // gives "Lx/Base_Pickler_Vj;". The superclass's pickle methods are declared with that
        // type.
        super_pickler_desc = "L" + super_name + "_Pickler_Vj;";
        String super_pickle_desc;
        super_pickle_desc = "(" + super_pickler_desc +
            "Lcom/bralevo/fund/Handle;)V";

        // build _vj_pickle_CLASS
        JvmCode pickle_code = new JvmCode(clazz);
        // When the superclass is not a runtime root class, pickling first forwards this, the
        // pickler and the handle to the superclass's per-class method by invokespecial. The
        // superclass's fields are written before this class's fields are appended by the loop.
        if (!super_is_jod) {
            String super_pickle_name = "_vj_pickle_" + super_name_with_lines;
            ConMethod super_pickle_method = pool.findMethod(super_name,
                    super_pickle_name, super_pickle_desc);
            pickle_code.write((byte)opc_aload_0);
            pickle_code.write((byte)opc_aload_1);
            pickle_code.write((byte)opc_aload_2);
            pickle_code.write((byte)opc_invokespecial, super_pickle_method);
        }

        // build _vj_unpickle_CLASS
        ExceptionTable unpickle_exceptions = new ExceptionTable();
        JvmCode unpickle_code = new JvmCode(clazz);
        // Mirrors the pickle chaining: the superclass's fields are restored first, through the
        // superclass's per-class unpickle method.
        if (!super_is_jod) {
            String super_unpickle_name = "_vj_unpickle_" + super_name_with_lines;
            ConMethod super_unpickle_method = pool.findMethod(super_name,
                    super_unpickle_name, super_pickle_desc);
            unpickle_code.write((byte)opc_aload_0);
            unpickle_code.write((byte)opc_aload_1);
            unpickle_code.write((byte)opc_aload_2);
            unpickle_code.write((byte)opc_invokespecial, super_unpickle_method);
        }

        // make _vj_pickle that casts the pickler and calls _vj_pickle_CLASS
        code = new JvmCode(clazz);
        // _vj_pickle receives the generic Pickler. It casts that to this class's pickler type so
        // that _vj_pickle_<class> can read the attribute fields declared on it. The call is
        // virtual, so a subclass's own _vj_pickle override takes precedence over this one.
        ConMethod class_pickle_method =
            pool.findMethod(class_name, class_pickle_name, class_pickle_desc);
        code.write((byte)opc_aload_0);
        code.write((byte)opc_aload_1);
        code.write((byte)opc_checkcast, pickler_name);
        code.write((byte)opc_aload_2);
        code.write((byte)opc_invokevirtual, class_pickle_method);
        code.write((byte)opc_return);
        // Max stack and max locals are both 3: this, the pickler and the handle are on the stack
        // together at the call.
        clazz.addMethod(ACC_PUBLIC, "_vj_pickle",
            "(Lcom/bralevo/trans/Pickler;Lcom/bralevo/fund/Handle;)V",
            3, 3, code, null, null);

        // make _vj_unpickle that casts the pickler and calls _vj_unpickle_CLASS
        code = new JvmCode(clazz);
        // The unpickle entry point uses the same cast-and-forward pattern and shares the per-class
        // descriptor with pickling.
        ConMethod class_unpickle_method =
            pool.findMethod(class_name, class_unpickle_name, class_pickle_desc);
        code.write((byte)opc_aload_0);
        code.write((byte)opc_aload_1);
        code.write((byte)opc_checkcast, pickler_name);
        code.write((byte)opc_aload_2);
        code.write((byte)opc_invokevirtual, class_unpickle_method);
        code.write((byte)opc_return);
        clazz.addMethod(ACC_PUBLIC, "_vj_unpickle",
            "(Lcom/bralevo/trans/Pickler;Lcom/bralevo/fund/Handle;)V",
            3, 3, code, null, null);

        // build _vj_neighbors
        JvmCode neighbors_code = new JvmCode(clazz);
        // Receives the VException handler entries that the loop adds for arrays of persistent
        // references.
        ExceptionTable neighbors_exceptions = new ExceptionTable();
        // Neighbor collection on a root begins with only this class's fields. Other classes first
        // let the superclass add its neighbors to the same session and list.
        if (!analysis.is_root) {
            ConMethod super_neighbors_method = pool.findMethod(super_name,
                "_vj_neighbors",
                "(Lcom/bralevo/trans/TransSession;Lcom/bralevo/trans/JodList;)V");
            neighbors_code.write((byte)opc_aload_0);
            neighbors_code.write((byte)opc_aload_1);
            neighbors_code.write((byte)opc_aload_2);
            neighbors_code.write((byte)opc_invokespecial, super_neighbors_method);
        }

        // build _vj_invalidate
        JvmCode invalidate_code = new JvmCode(clazz);
        // this is pushed once, before the branch, and is consumed by whichever invokespecial
        // follows. The loop later appends null stores for reference fields.
        invalidate_code.write((byte)opc_aload_0);
        if (analysis.is_root) {
            invalidate_code.write((byte)opc_invokespecial, Jod_invalidate);
        } else {
            ConMethod super_invalidate_method =
                pool.findMethod(super_name, "_vj_invalidate", "()V");
            invalidate_code.write((byte)opc_invokespecial,
                super_invalidate_method);
        }

        // build _vj_update_fully
        JvmCode update_fully_code = new JvmCode(clazz);
        // Uses the same shape as invalidate. The loop appends a getter call for each lazily
        // resolved field, so running this method loads every such field.
        update_fully_code.write((byte)opc_aload_0);
        if (analysis.is_root) {
            update_fully_code.write((byte)opc_invokespecial,
                Jod_update_fully);
        } else {
            ConMethod super_update_fully_method =
                pool.findMethod(super_name, "_vj_update_fully", "()V");
            update_fully_code.write((byte)opc_invokespecial,
                super_update_fully_method);
        }

        // replace clone() calls
        Method clone_method = clazz.findMethod("clone", "()Ljava/lang/Object;");
        if (clone_method != null) {
            AttCode att_code = clone_method.getCode();
            if (att_code != null) {
                // CloneReplacer is constructed only for its effect on att_code. The instance
                // itself is not kept.
                new CloneReplacer(att_code, clazz);
            }
        }

        // add _vj_getOid and _vj_setOid
        if (analysis.is_root) {
            Field field = clazz.findField(oid_attr_name, "J");
            if (field == null) field = clazz.addField(ACC_PRIVATE, oid_attr_name,
                "J");
            // _vj_getOid returns the long field with lreturn. Max stack is 3 and max locals is 1,
            // since only this is a local.
            code = new JvmCode(clazz);
            code.write((byte)opc_aload_0);
            code.write((byte)opc_getfield, clazz, field);
            code.write((byte)opc_lreturn);
            clazz.addMethod(ACC_PUBLIC, "_vj_getOid", "()J", 3, 1, code, null, null);
            // In _vj_setOid, lload_1 reads the long argument, which occupies slots 1 and 2, so max
            // locals is 3.
            code = new JvmCode(clazz);
            code.write((byte)opc_aload_0);
            code.write((byte)opc_lload_1);
            code.write((byte)opc_putfield, clazz, field);
            code.write((byte)opc_return);
            clazz.addMethod(ACC_PUBLIC, "_vj_setOid", "(J)V", 3, 3, code, null, null);
        }

        // make persistent fields
        FieldVector fields = clazz.fields;
        int fields_count = fields.size();
        // Once any non-static field seen so far is private, this stays true for the rest of the
        // loop. Every later lazily resolved field's getter is then called by invokespecial in
        // _vj_update_fully, not by invokevirtual.
        boolean is_field_private = false;
        for (int i = 0; i < fields_count; i++) {
            Field field = fields.fieldAt(i);
            // Static fields are not per-instance state, so they get no accessors and no pickling.
            if ((field.access_flags & ACC_STATIC) != 0) continue;
            if ((field.access_flags & ACC_PRIVATE) != 0) is_field_private = true;
            String field_name = field.getName();
            String field_desc = field.getType();
            // type_info is null for descriptors the enhancer has no direct pickler mapping for.
            // Those fields fall through to the collection and reference handling below.
            String[] type_info = enhancer.mapJavaDescToTypeInfo(field_desc);
            // Captured before the optional privatization below. The generated accessors and the
            // flags method therefore use the field's declared flags, not the narrowed ones.
            int field_access_flags = field.access_flags;
            // The transient bit is passed to categoryOfField, which decides whether and how the
            // field's state is managed.
            boolean is_java_transient = (field_access_flags & ACC_TRANSIENT) != 0;
            // the oid field gets category 1, so its state is not managed
            int field_category = field_name.equals(oid_attr_name)
                                 ? 1
                                 : enhancer.categoryOfField(class_name,
                        field_name, is_java_transient);

            // build accessor methods
            JvmCode get_code = new JvmCode(clazz);
            // Each accessor is built in stages: a category-dependent prologue, the common load or
            // store, optional lazy-resolution or owner code, and a return opcode matched to the
            // field type.
            JvmCode put_code = new JvmCode(clazz);
            String getfield_name =
                "_vj_getfield_" + class_name_with_lines + "_" + field_name;
            String putfield_name =
                "_vj_putfield_" + class_name_with_lines + "_" + field_name;
            String getfield_desc = "()" + field_desc;
            String putfield_desc = "(" + field_desc + ")V";
            // getfield_method is kept because _vj_update_fully calls the getter later. The putter
            // reference is only registered in the constant pool here.
            ConMethod getfield_method = pool.findMethod(class_name,
                getfield_name, getfield_desc);
            pool.findMethod(class_name, putfield_name, putfield_desc);
            // Receives the ClassCastException handler used by putters of single persistent
            // references. It is passed to the putter's addMethod call.
            ExceptionTable putfield_exceptions = new ExceptionTable();
            // Categories 0 and 2 get state-checking prologues. Category 1, which includes the oid
            // field, gets plain accessors without them.
            if (field_category == 0 || field_category == 2) {
                // If isUptodate is zero, the getter calls update before reading. The ifne offset 7
                // is ifne (3) plus aload_0 (1) plus invokevirtual (3), which lands just past the
                // update call.
                get_code.write((byte)opc_aload_0);
                get_code.write((byte)opc_getfield, Jod_isUptodate);
                get_code.write((byte)opc_ifne, 7);
                get_code.write((byte)opc_aload_0);
                get_code.write((byte)opc_invokevirtual, Jod_update);
                // The putter marks the object dirty at most once: when isDirty is already nonzero,
                // ifne 7 skips the dirty call in the same way.
                put_code.write((byte)opc_aload_0);
                put_code.write((byte)opc_getfield, Jod_isDirty);
                put_code.write((byte)opc_ifne, 7);
                put_code.write((byte)opc_aload_0);
                put_code.write((byte)opc_invokevirtual, Jod_dirty);
                // Narrowing the field to private only affects direct access. The accessors added
                // below keep the original flags.
                if (enhancer.config.privatizeField(class_name, field_name)) {
                    field.access_flags &= ~(ACC_PUBLIC | ACC_PROTECTED);
                    field.access_flags |= ACC_PRIVATE;
                }
                // Reference-typed fields are set to null in _vj_invalidate, while primitives keep
                // their values. The lazy getters below treat a null field as "not yet loaded" and
                // re-resolve it.
                if (Util.isReference(field_desc)) {
                    invalidate_code.write((byte)opc_aload_0);
                    invalidate_code.write((byte)opc_aconst_null);
                    invalidate_code.write((byte)opc_putfield, clazz, field);
                }
            }
            // The getter pushes this.field. Lazy branches below store it in local 1 to test it,
            // and the remaining branches leave it on the stack for the return.
            get_code.write((byte)opc_aload_0);
            get_code.write((byte)opc_getfield, clazz, field);
            boolean getfield_object_is_in_register_1 = false;
            // The load opcode is chosen from the descriptor and reads parameter slot 1, e.g.
            // iload_1 for I, lload_1 for J and aload_1 for references. The new value is stored
            // before any bookkeeping appended below.
            put_code.write((byte)opc_aload_0);
            put_code.write(Util.mapJavaDescToLoadOp(field_desc, 1));
            put_code.write((byte)opc_putfield, clazz, field);

            // Only category 0 fields are pickled, unpickled, walked for neighbors or forced by
            // update-fully. Category 2 fields receive only the prologue checks above.
            if (field_category == 0) {

                // java field whose state we manage
                if (type_info != null) {

                    // The enum set is keyed by field descriptor, the same form as field_desc.
                    if (!enhancer.getEnumClasses().contains(field_desc)) {
                        // java primitive, string or serializable
                        String id = type_info[0];
                        String attr_desc = "Lcom/bralevo/fund/" + type_info[1] +
                            ';';
                        ConField attr_field = pool.findField(pickler_name,
                            field_name, attr_desc);

                        // unpickle code
                        String get_desc = "(Lcom/bralevo/fund/Handle;" + attr_desc +
                            ")" + field_desc;
                        // Unpickling pushes this, then the handle from local 2, then the attribute
                        // read from the pickler in local 1. It calls get_<id> and stores the
                        // result into the field.
                        ConMethod get_method = pool.findMethod(
                            "com/bralevo/trans/Pickler",
                            "get_" + id, get_desc);
                        unpickle_code.write((byte)opc_aload_0);
                        unpickle_code.write((byte)opc_aload_2);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_field);
                        unpickle_code.write((byte)opc_invokestatic, get_method);
                        unpickle_code.write((byte)opc_putfield, clazz, field);

                        // pickle code
                        String put_desc = "(Lcom/bralevo/fund/Handle;" + attr_desc +
                            field_desc + ")V";
                        // Pickling pushes the handle, the attribute and the current field value,
                        // then calls put_<id>, which returns nothing.
                        ConMethod put_method = pool.findMethod(
                            "com/bralevo/trans/Pickler",
                            "put_" + id, put_desc);
                        pickle_code.write((byte)opc_aload_2);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_field);
                        pickle_code.write((byte)opc_aload_0);
                        pickle_code.write((byte)opc_getfield, clazz, field);
                        pickle_code.write((byte)opc_invokestatic, put_method);

                    } else {
                        // enum field
                        String id = type_info[0];
                        String attr_desc = "Lcom/bralevo/fund/" + type_info[1] +
                            ';';
                        ConField attr_field = pool.findField(pickler_name,
                            field_name, attr_desc);
                        // Strips the leading 'L' and trailing ';', e.g. "Lcom/x/Color;" becomes
                        // "com/x/Color". That form is what checkcast and the toString call site
                        // need.
                        String cls_name =
                            field_desc.substring(1, field_desc.length() - 1);

                        // unpickle code: assign via Enum.valueOf()
                        //    field = (EnumType)Enum.valueOf(Class.forName(clsName), s);
                        int try_start = unpickle_code.size();
                        unpickle_code.write((byte)opc_aload_0);
                        // Class.forName needs the dotted name, e.g. "com.x.Color", so the internal
                        // name is translated with '.'.
                        unpickle_code.write((byte)opc_ldc_w,
                            Util.translateClassName(cls_name, '.'));
                        unpickle_code.write((byte)opc_invokestatic,
                            new MethodInfo("java/lang/Class", "forName", "(Ljava/lang/String;)Ljava/lang/Class;"));
                        unpickle_code.write((byte)opc_aload_2);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_field);
                        // The enum constant's name is read as a string attribute through
                        // Pickler.get_String.
                        unpickle_code.write((byte)opc_invokestatic,
                            new MethodInfo("com/bralevo/trans/Pickler",
                                "get_String", "(Lcom/bralevo/fund/Handle;" +
                            attr_desc + ")" + "Ljava/lang/String;"));
                        // Enum.valueOf returns Enum, so the result is cast back to the field's
                        // enum class before the putfield.
                        unpickle_code.write((byte)opc_invokestatic,
                            new MethodInfo("java/lang/Enum",
                                "valueOf", "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;"));
                        unpickle_code.write((byte)opc_checkcast, cls_name);
                        unpickle_code.write((byte)opc_putfield, clazz, field);
                        // goto 23 jumps over the handler. The handler is astore_3 (1), new (3),
                        // dup (1), invokespecial (3), astore 4 (2), aload 4 (2), aload_3 (1),
                        // invokevirtual (3), pop (1), aload 4 (2) and athrow (1), which together
                        // with the goto's own 3 bytes make 23.
                        int try_end = unpickle_code.size();
                        unpickle_code.write((byte)opc_goto, 23);
                        int catch_pc = unpickle_code.size();
                        // The handler keeps the ClassNotFoundException in local 3 and builds a
                        // NoClassDefFoundError in local 4. It sets the cause, drops the Throwable
                        // that initCause returns, and throws the error. Locals 3 and 4 are why the
                        // unpickle method is installed with max locals 5.
                        unpickle_code.write((byte)opc_astore_3); // ClassNotFoundException
                        unpickle_code.write((byte)opc_new, "java/lang/NoClassDefFoundError");
                        unpickle_code.write((byte)opc_dup);
                        unpickle_code.write((byte)opc_invokespecial,
                            new MethodInfo("java/lang/NoClassDefFoundError",
                                "<init>", "()V"));
                        unpickle_code.write((byte)opc_astore, (byte)4);
                        unpickle_code.write((byte)opc_aload, (byte)4);
                        unpickle_code.write((byte)opc_aload_3);
                        unpickle_code.write((byte)opc_invokevirtual,
                            new MethodInfo("java/lang/NoClassDefFoundError",
                                "initCause", "(Ljava/lang/Throwable;)Ljava/lang/Throwable;"));
                        unpickle_code.write((byte)opc_pop);
                        unpickle_code.write((byte)opc_aload, (byte)4);
                        unpickle_code.write((byte)opc_athrow);

                        // Registers the handler for ClassNotFoundException only, so other
                        // exceptions from this range propagate unchanged.
                        ConClass ClassNotFoundException =
                            pool.findClass("java/lang/ClassNotFoundException");
                        com.bralevo.enhancer.jvmlib.Exception exception =
                            new com.bralevo.enhancer.jvmlib.Exception(try_start, try_end, catch_pc, ClassNotFoundException);
                        unpickle_exceptions.addElement(exception);

                        // pickle code: put via toString()
                        //    handle.put(AttrX, field.toString());
                        pickle_code.write((byte)opc_aload_2);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_field);
                        pickle_code.write((byte)opc_aload_0);
                        pickle_code.write((byte)opc_getfield, clazz, field);
                        pickle_code.write((byte)opc_invokevirtual,
                            new MethodInfo(cls_name, "toString", "()Ljava/lang/String;"));
                        pickle_code.write((byte)opc_invokeinterface,
                            new MethodInfo("com/bralevo/fund/Handle",
                                "put", "(Lcom/bralevo/fund/AttrString;Ljava/lang/String;)V"));
                    }

                } else {
                    // massage DVector and Cpp collection fields
                    if (field_desc.equals("Lcom/bralevo/util/DVector;")) {
                        // A DVector field is stored in four pickler attributes: serialized bytes,
                        // a handle array, a count and an increment. Only the handle array uses the
                        // plain field name.
                        ConField attr_serial_field = pool.findField(
                            pickler_name, "_vj_serial_" + field_name,
                            "Lcom/bralevo/fund/AttrByteArray;");
                        ConField attr_handles_field = pool.findField(
                            pickler_name, field_name,
                            "Lcom/bralevo/fund/AttrHandleArray;");
                        ConField attr_count_field = pool.findField(pickler_name,
                            "_vj_count_" + field_name,
                            "Lcom/bralevo/fund/AttrInt;");
                        ConField attr_increment_field = pool.findField(
                            pickler_name, "_vj_increment_" + field_name,
                            "Lcom/bralevo/fund/AttrInt;");
                        // Pickling pushes the vector, the handle and the four attributes: six
                        // operands, which is why the pickle method is installed with max stack 6.
                        pickle_code.write((byte)opc_aload_0);
                        pickle_code.write((byte)opc_getfield, clazz, field);
                        pickle_code.write((byte)opc_aload_2);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_serial_field);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_handles_field);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_count_field);
                        pickle_code.write((byte)opc_aload_1);
                        pickle_code.write((byte)opc_getfield, attr_increment_field);
                        pickle_code.write((byte)opc_invokestatic, DVector_put);
                        // this goes under the five arguments so that the vector returned by
                        // DVector_get can be stored straight into the field. That also makes six
                        // stack slots.
                        unpickle_code.write((byte)opc_aload_0);
                        unpickle_code.write((byte)opc_aload_2);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_serial_field);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_handles_field);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_count_field);
                        unpickle_code.write((byte)opc_aload_1);
                        unpickle_code.write((byte)opc_getfield, attr_increment_field);
                        unpickle_code.write((byte)opc_invokestatic, DVector_get);
                        unpickle_code.write((byte)opc_putfield, clazz, field);
                        // The neighbor helpers are called with the field value, this, the session
                        // and the list, in that order.
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_getfield, clazz, field);
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_aload_1);
                        neighbors_code.write((byte)opc_aload_2);
                        neighbors_code.write((byte)opc_invokestatic, DVector_neighbors);
                    } else if (field_desc.equals("Lcom/bralevo/util/CppList;")) {
                        // CppList, CppHashMap and CppHashSet fields get neighbor code only. No
                        // pickle or unpickle code is emitted for them here.
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_getfield, clazz, field);
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_aload_1);
                        neighbors_code.write((byte)opc_aload_2);
                        neighbors_code.write((byte)opc_invokestatic, CppList_neighbors);
                    } else if (field_desc.equals("Lcom/bralevo/util/CppHashMap;")) {
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_getfield, clazz, field);
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_aload_1);
                        neighbors_code.write((byte)opc_aload_2);
                        neighbors_code.write((byte)opc_invokestatic, CppHashMap_neighbors);
                    } else if (field_desc.equals("Lcom/bralevo/util/CppHashSet;")) {
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_getfield, clazz, field);
                        neighbors_code.write((byte)opc_aload_0);
                        neighbors_code.write((byte)opc_aload_1);
                        neighbors_code.write((byte)opc_aload_2);
                        neighbors_code.write((byte)opc_invokestatic, CppHashSet_neighbors);
                    } else {

                        // reference, array or serialized field
                        int dimension = Util.arrayDimension(field_desc);
                        // Counts leading '[' characters, e.g. "[[Lx/Foo;" gives dimension 2 and
                        // base "Lx/Foo;". The base is mapped to a class so its category can be
                        // checked.
                        String base_field_desc = field_desc.substring(dimension);
                        String base_field_type =
                            Util.mapJavaDescToClass(base_field_desc);
                        // Class categories 'p' and 'c' mark persistent classes. Only references to
                        // these get the loid-based lazy loading.
                        int base_category = enhancer.categoryOfClass(base_field_type);
                        boolean base_is_persistent
                            = base_category == 'p' ||
                            base_category == 'c';
                        // A plain, non-array reference to a persistent object keeps a transient
                        // long loid beside it. After unpickling, the object field is null and only
                        // the loid names the target.
                        if (dimension == 0 && base_is_persistent) {

                            // persistent field is a reference to a jod

                            // add a dynamic loid field so we can pickle faster
                            Field loid_field = clazz.addField(ACC_PUBLIC |
                                ACC_TRANSIENT, "_vj_loid_" + field_name, "J");

                            // getter code
                            getfield_object_is_in_register_1 = true;
                            // The getter keeps the value in local 1. If it is non-null, ifnonnull
                            // 23 lands on the final aload_1: 3+1+3+1+3+3+3+1+1+1+3 bytes covers
                            // the resolution sequence.
                            get_code.write((byte)opc_astore_1); // value
                            get_code.write((byte)opc_aload_1); // value
                            get_code.write((byte)opc_ifnonnull, 23); // value != null
                            get_code.write((byte)opc_aload_0); // this
                            // The target is resolved from the handle and the loid, cast to the
                            // field's class and cached in the field. Later reads then take the
                            // non-null path.
                            get_code.write((byte)opc_getfield, Jod_handle);
                            get_code.write((byte)opc_aload_0); // this
                            get_code.write((byte)opc_getfield, clazz, loid_field);
                            get_code.write((byte)opc_invokestatic, Pickler_loidToJod);
                            get_code.write((byte)opc_checkcast, base_field_type);
                            get_code.write((byte)opc_astore_1); // value = loidToJod(...)
                            get_code.write((byte)opc_aload_0);
                            get_code.write((byte)opc_aload_1);
                            get_code.write((byte)opc_putfield, clazz, field);
                            get_code.write((byte)opc_aload_1);

                            // putter code
                            put_code.write((byte)opc_aload_0);
                            // Zeroing the loid keeps it from still naming the previous target
                            // after the field has been replaced.
                            put_code.write((byte)opc_lconst_0);
                            put_code.write((byte)opc_putfield, clazz, loid_field);

                            // check that the new value is a Jod
                            int try_start = put_code.size();
                            put_code.write((byte)opc_aload_1);
                            put_code.write((byte)opc_checkcast, "com/bralevo/trans/Jod");
                            put_code.write((byte)opc_pop);
                            int try_end = put_code.size();
                            // goto 23 skips the handler: pop, aload_0 and aconst_null (3 bytes),
                            // putfield (3), three ldc_w (9), aload_1 (1), invokestatic (3) and
                            // athrow (1), plus the goto's own 3 bytes.
                            put_code.write((byte)opc_goto, 23);
                            int catch_pc = put_code.size();
                            // The common putter code has already stored the value, so the handler
                            // resets the field to null. It then calls fixInterfaceError with the
                            // class name, field name, target type and value, and throws what that
                            // call returns.
                            put_code.write((byte)opc_pop); // ClassCastException
                            put_code.write((byte)opc_aload_0);
                            put_code.write((byte)opc_aconst_null);
                            put_code.write((byte)opc_putfield, clazz, field);
                            put_code.write((byte)opc_ldc_w, class_name);
                            put_code.write((byte)opc_ldc_w, field_name);
                            put_code.write((byte)opc_ldc_w, base_field_type);
                            put_code.write((byte)opc_aload_1);
                            put_code.write((byte)opc_invokestatic,
                                TransSession_fixInterfaceError);
                            put_code.write((byte)opc_athrow);

                            ConClass ClassCastException_class =
                                pool.findClass("java/lang/ClassCastException");
                            com.bralevo.enhancer.jvmlib.Exception exception =
                                new com.bralevo.enhancer.jvmlib.Exception(try_start, try_end, catch_pc, ClassCastException_class);
                            putfield_exceptions.addElement(exception);

                            ConField attr_field = pool.findField(
                                pickler_name, field_name,
                                "Lcom/bralevo/fund/AttrHandle;");

                            // unpickle code
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aload_2);
                            unpickle_code.write((byte)opc_aload_1);
                            unpickle_code.write((byte)opc_getfield, attr_field);
                            unpickle_code.write((byte)opc_invokestatic,
                                Pickler_get_loid);
                            unpickle_code.write((byte)opc_putfield, clazz, loid_field);
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aconst_null);
                            unpickle_code.write((byte)opc_putfield, clazz, field);

                            // pickle code
                            pickle_code.write((byte)opc_aload_2);
                            pickle_code.write((byte)opc_aload_1);
                            pickle_code.write((byte)opc_getfield, attr_field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, loid_field);
                            pickle_code.write((byte)opc_invokestatic, Pickler_put_Jod);

                            // neighbors code
                            neighbors_code.write((byte)opc_aload_1);
                            neighbors_code.write((byte)opc_aload_0);
                            neighbors_code.write((byte)opc_aload_0);
                            neighbors_code.write((byte)opc_getfield, clazz, field);
                            neighbors_code.write((byte)opc_aload_2);
                            neighbors_code.write((byte)opc_invokevirtual, TransSession_addNeighbor);

                            // Calls the getter and discards the result, only to force lazy
                            // resolution. invokespecial is used when is_field_private is set.
                            update_fully_code.write((byte)opc_aload_0);
                            if (is_field_private) {
                                update_fully_code.write((byte)opc_invokespecial, getfield_method);
                            } else {
                                update_fully_code.write((byte)opc_invokevirtual, getfield_method);
                            }
                            update_fully_code.write((byte)opc_pop);

                        } else if (dimension == 1 && base_is_persistent) {

                            // persistent field is a reference to an array of jods

                            // add a dynamic loids field so we can pickle faster
                            Field loids_field = clazz.addField(ACC_PUBLIC |
                                ACC_TRANSIENT, "_vj_loids_" + field_name, "[J");

                            // getter code
                            getfield_object_is_in_register_1 = true;
                            // If the array is non-null, ifnonnull 32 lands on the final aload_1.
                            // If the cached loids are null, ifnull 23 lands on the same aload_1,
                            // which returns the null value.
                            get_code.write((byte)opc_astore_1); // value
                            get_code.write((byte)opc_aload_1); // value
                            get_code.write((byte)opc_ifnonnull, 32); // value != null
                            get_code.write((byte)opc_aload_0);   // this
                            get_code.write((byte)opc_getfield, clazz, loids_field);
                            get_code.write((byte)opc_astore_2); // loids
                            get_code.write((byte)opc_aload_2);
                            get_code.write((byte)opc_ifnull, 23); // loids != null
                            // A new array of loids.length elements is stored into the field, then
                            // filled in place by loidsToJods from the handle and the loids.
                            get_code.write((byte)opc_aload_2); // value = new ...[loids.length]
                            get_code.write((byte)opc_arraylength);
                            get_code.write((byte)opc_anewarray, base_field_type);
                            get_code.write((byte)opc_astore_1);
                            get_code.write((byte)opc_aload_0); // this.field = value
                            get_code.write((byte)opc_aload_1);
                            get_code.write((byte)opc_putfield, clazz, field);
                            get_code.write((byte)opc_aload_0);
                            get_code.write((byte)opc_getfield, Jod_handle);
                            get_code.write((byte)opc_aload_2); // loids
                            get_code.write((byte)opc_aload_1); // value
                            get_code.write((byte)opc_invokestatic,
                                Pickler_loidsToJods);
                            get_code.write((byte)opc_aload_1);

                            // putter code
                            put_code.write((byte)opc_aload_0);
                            // Setting a new array clears the cached loids, so pickling no longer
                            // sees the old ids.
                            put_code.write((byte)opc_aconst_null);
                            put_code.write((byte)opc_putfield, clazz, loids_field);

                            // unpickle code
                            ConField attr_field = pool.findField(pickler_name,
                                field_name, "Lcom/bralevo/fund/AttrHandleArray;");
                            // As with single references, only the loid array is restored and the
                            // object array stays null until it is read.
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aload_2);
                            unpickle_code.write((byte)opc_aload_1);
                            unpickle_code.write((byte)opc_getfield, attr_field);
                            unpickle_code.write((byte)opc_invokestatic,
                                Pickler_get_loid_array);
                            unpickle_code.write((byte)opc_putfield, clazz, loids_field);
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aconst_null);
                            unpickle_code.write((byte)opc_putfield, clazz, field);

                            // pickle code
                            pickle_code.write((byte)opc_aload_2);
                            // Pickling passes both the live array and the cached loid array to
                            // put_Jod_array.
                            pickle_code.write((byte)opc_aload_1);
                            pickle_code.write((byte)opc_getfield, attr_field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, loids_field);
                            pickle_code.write((byte)opc_invokestatic, Pickler_put_Jod_array);

                            // neighbors code
                            neighbors_code.write((byte)opc_aload_1);
                            neighbors_code.write((byte)opc_aload_0);
                            neighbors_code.write((byte)opc_aload_0);
                            neighbors_code.write((byte)opc_getfield, clazz, field);
                            neighbors_code.write((byte)opc_aload_2);
                            // The protected range covers only the addNeighbors call. goto 16 skips
                            // the handler: three ldc_w (9), invokestatic (3) and athrow (1), plus
                            // the goto's own 3 bytes.
                            int try_start = neighbors_code.size();
                            neighbors_code.write((byte)opc_invokevirtual, TransSession_addNeighbors);
                            int try_end = neighbors_code.size();
                            neighbors_code.write((byte)opc_goto, 16);
                            int catch_pc = neighbors_code.size();
                            neighbors_code.write((byte)opc_ldc_w, class_name);
                            neighbors_code.write((byte)opc_ldc_w, field_name);
                            neighbors_code.write((byte)opc_ldc_w, base_field_type);
                            neighbors_code.write((byte)opc_invokestatic,
                                TransSession_fixInterfaceArrayError);
                            neighbors_code.write((byte)opc_athrow);

                            // On VException the handler calls fixInterfaceArrayError with the
                            // class, field and element type names and throws what that call
                            // returns.
                            ConClass vexception_class =
                                pool.findClass("com/bralevo/fund/VException");
                            com.bralevo.enhancer.jvmlib.Exception exception =
                                new com.bralevo.enhancer.jvmlib.Exception(try_start, try_end, catch_pc, vexception_class);
                            neighbors_exceptions.addElement(exception);

                            // updateFully code
                            update_fully_code.write((byte)opc_aload_0);
                            // As for single references, update-fully loads the array by calling
                            // the getter and popping the result.
                            if (is_field_private) {
                                update_fully_code.write((byte)opc_invokespecial, getfield_method);
                            } else {
                                update_fully_code.write((byte)opc_invokevirtual, getfield_method);
                            }
                            update_fully_code.write((byte)opc_pop);

                        } else {

                            // build field names

                            String field_class =
                                Util.mapJavaDescToClass(field_desc);
                            // Any other field is kept as serialized bytes plus a loid array in two
                            // transient fields, e.g. field items gets _vj_serial_items and
                            // _vj_loids_items.
                            String bytes_name = "_vj_serial_" + field_name;
                            String loids_name = "_vj_loids_" + field_name;

                            // add java fields for serial and loids

                            Field bytes_field = clazz.addField(ACC_PUBLIC |
                                ACC_TRANSIENT, bytes_name, "[B");
                            Field loids_field = clazz.addField(ACC_PUBLIC |
                                ACC_TRANSIENT, loids_name, "[J");

                            // getter code
                            getfield_object_is_in_register_1 = true;
                            // Collection types listed in the collection map are wrapped after
                            // deserialization, but only when the field is not an array.
                            if (dimension == 0 && enhancer.getCollectionMap().containsKey(
                                base_field_desc)) {
                                get_code.write((byte)opc_astore_1); // value
                                get_code.write((byte)opc_aload_1); // value
                                // ifnonnull 43 skips the deserialize-and-wrap block and lands on
                                // the reload of this.field. When deserialization yields null,
                                // ifnull 20 jumps to the same reload.
                                get_code.write((byte)opc_ifnonnull, 43); // value != null
                                get_code.write((byte)opc_aload_0); // this
                                get_code.write((byte)opc_getfield, Jod_handle);
                                get_code.write((byte)opc_aload_0); // value = SCOSerial.deserialize
                                get_code.write((byte)opc_getfield, clazz, bytes_field);
                                get_code.write((byte)opc_aload_0);
                                get_code.write((byte)opc_getfield, clazz, loids_field);
                                get_code.write((byte)opc_invokestatic, SCOSerial_deserialize);
                                get_code.write((byte)opc_checkcast, field_class);
                                get_code.write((byte)opc_astore_1);
                                get_code.write((byte)opc_aload_1);
                                get_code.write((byte)opc_ifnull, 20); // value != null
                                // The factory goes in local 2. The constructor-map method is
                                // invoked on it with the deserialized value and this, and its
                                // result is cast and stored into the field before the reload.
                                get_code.write((byte)opc_invokestatic, TrackedCollectionFactory_newInstance);
                                get_code.write((byte)opc_astore_2); // tracked collection factory
                                get_code.write((byte)opc_aload_0);
                                get_code.write((byte)opc_aload_2);
                                get_code.write((byte)opc_aload_1);
                                get_code.write((byte)opc_aload_0);
                                get_code.write((byte)opc_invokevirtual,
                                    (MethodInfo)enhancer.getConstructorMap().get(base_field_desc));
                                get_code.write((byte)opc_checkcast, field_class);
                                get_code.write((byte)opc_putfield, clazz, field);
                                get_code.write((byte)opc_aload_0); // this
                                get_code.write((byte)opc_getfield, clazz, field);
                                get_code.write((byte)opc_astore_1); // value
                                get_code.write((byte)opc_aload_1); // value
                            } else {
                                // Without wrapping, the deserialized value is cached in the field
                                // and returned. ifnonnull 27 lands on the final aload_1.
                                get_code.write((byte)opc_astore_1); // value
                                get_code.write((byte)opc_aload_1); // value
                                get_code.write((byte)opc_ifnonnull, 27); // value != null
                                get_code.write((byte)opc_aload_0); // this
                                get_code.write((byte)opc_getfield, Jod_handle);
                                get_code.write((byte)opc_aload_0); // value = SCOSerial.deserialize
                                get_code.write((byte)opc_getfield, clazz, bytes_field);
                                get_code.write((byte)opc_aload_0);
                                get_code.write((byte)opc_getfield, clazz, loids_field);
                                get_code.write((byte)opc_invokestatic, SCOSerial_deserialize);
                                get_code.write((byte)opc_checkcast, field_class);
                                get_code.write((byte)opc_astore_1);
                                get_code.write((byte)opc_aload_0);
                                get_code.write((byte)opc_aload_1);
                                get_code.write((byte)opc_putfield, clazz, field);
                                get_code.write((byte)opc_aload_1);
                            }
                            // putter code
                            put_code.write((byte)opc_aload_0);
                            // Any assignment clears the serialized form. The neighbor pass
                            // rebuilds it from the live value before the bytes are pickled.
                            put_code.write((byte)opc_aconst_null);
                            put_code.write((byte)opc_putfield, clazz, bytes_field);
                            put_code.write((byte)opc_aload_0);
                            put_code.write((byte)opc_aconst_null);
                            put_code.write((byte)opc_putfield, clazz, loids_field);

                            // add array fields to pickler

                            ConField attr_bytes_field = pool.findField(
                                pickler_name, bytes_name,
                                "Lcom/bralevo/fund/AttrByteArray;");
                            // The bytes attribute is named _vj_serial_<field>, while the loid
                            // array attribute uses the plain field name.
                            ConField attr_loids_field = pool.findField(
                                pickler_name, field_name,
                                "Lcom/bralevo/fund/AttrHandleArray;");

                            // unpickle code
                            unpickle_code.write((byte)opc_aload_0);
                            // Unpickling restores both arrays and nulls the field, so the getter
                            // deserializes on first read.
                            unpickle_code.write((byte)opc_aload_2);
                            unpickle_code.write((byte)opc_aload_1);
                            unpickle_code.write((byte)opc_getfield, attr_bytes_field);
                            unpickle_code.write((byte)opc_invokestatic,
                                Pickler_get_byte_array);
                            unpickle_code.write((byte)opc_putfield, clazz, bytes_field);
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aload_2);
                            unpickle_code.write((byte)opc_aload_1);
                            unpickle_code.write((byte)opc_getfield, attr_loids_field);
                            unpickle_code.write((byte)opc_invokestatic,
                                Pickler_get_loid_array);
                            unpickle_code.write((byte)opc_putfield, clazz, loids_field);
                            unpickle_code.write((byte)opc_aload_0);
                            unpickle_code.write((byte)opc_aconst_null);
                            unpickle_code.write((byte)opc_putfield, clazz, field);

                            // pickle code
                            pickle_code.write((byte)opc_aload_2);
                            // Pickling writes the stored bytes and loids, not the live object.
                            // Those arrays are filled by the neighbor pass or by unpickling.
                            pickle_code.write((byte)opc_aload_1);
                            pickle_code.write((byte)opc_getfield, attr_bytes_field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, bytes_field);
                            pickle_code.write((byte)opc_invokestatic, Pickler_put_byte_array);
                            pickle_code.write((byte)opc_aload_2);
                            pickle_code.write((byte)opc_aload_1);
                            pickle_code.write((byte)opc_getfield, attr_loids_field);
                            pickle_code.write((byte)opc_aload_0);
                            pickle_code.write((byte)opc_getfield, clazz, loids_field);
                            pickle_code.write((byte)opc_invokestatic, Pickler_put_loid_array);

                            // neighbors code
                            neighbors_code.write((byte)opc_aload_0);
                            // The value is held in local 4. A null value skips the block via
                            // ifnull 31, leaving the stored bytes and loids as they are. Otherwise
                            // SCOSerial.neighbors returns an object whose bytes and loids are
                            // copied into the transient fields.
                            neighbors_code.write((byte)opc_getfield, clazz, field);
                            neighbors_code.write((byte)opc_astore, (byte)4); // tmp
                            neighbors_code.write((byte)opc_aload, (byte)4);
                            neighbors_code.write((byte)opc_ifnull, 31); // if (tmp != null)
                            neighbors_code.write((byte)opc_aload, (byte)4); // SCOSerial.neighbors
                            neighbors_code.write((byte)opc_aload_0);
                            neighbors_code.write((byte)opc_aload_1);
                            neighbors_code.write((byte)opc_aload_2);
                            neighbors_code.write((byte)opc_invokestatic, SCOSerial_neighbors);
                            neighbors_code.write((byte)opc_astore, (byte)4);
                            neighbors_code.write((byte)opc_aload_0); // bytes
                            neighbors_code.write((byte)opc_aload, (byte)4);
                            neighbors_code.write((byte)opc_getfield, SCOSerial_bytes);
                            neighbors_code.write((byte)opc_putfield, clazz, bytes_field);
                            neighbors_code.write((byte)opc_aload_0); // loids
                            neighbors_code.write((byte)opc_aload, (byte)4);
                            neighbors_code.write((byte)opc_getfield, SCOSerial_loids);
                            neighbors_code.write((byte)opc_putfield, clazz, loids_field);

                            //updateFully code
                            update_fully_code.write((byte)opc_aload_0);
                            // update-fully deserializes the field through its getter in the same
                            // way as the other lazy kinds.
                            if (is_field_private) {
                                update_fully_code.write((byte)opc_invokespecial, getfield_method);
                            } else {
                                update_fully_code.write((byte)opc_invokevirtual, getfield_method);
                            }
                            update_fully_code.write((byte)opc_pop);
                        }
                    }
                }

                // The owner call is emitted when tracking of second-class objects is configured,
                // or unconditionally when the mapped method is SCO_setOwner itself.
                MethodInfo setOwner_method = enhancer.mapJavaDescToSetOwnerMethod(field_desc);
                if (setOwner_method != null && (enhancer.config.trackSCOs() || setOwner_method == SCO_setOwner)) {
                    // Lazy branches have already stored the value in local 1 and reloaded it.
                    // Other branches must store it here first.
                    if (!getfield_object_is_in_register_1) {
                        get_code.write((byte)opc_astore_1); // value
                        get_code.write((byte)opc_aload_1); // value
                    }
                    // The setOwner method is called statically with the value and this. The value
                    // is then reloaded so that it is what the getter returns.
                    get_code.write((byte)opc_aload_0); // this
                    get_code.write((byte)opc_invokestatic, setOwner_method);
                    get_code.write((byte)opc_aload_1); // value
                }

                // An int field named o_ts_timestamp on a managed field adds a protected
                // _vj_has_timestamp that returns true.
                if (field_name.equals("o_ts_timestamp") && field_desc.equals(
                    "I")) {
                    code = new JvmCode(clazz);
                    code.write((byte)opc_iconst_1);
                    code.write((byte)opc_ireturn);
                    clazz.addMethod(ACC_PROTECTED, "_vj_has_timestamp", "()Z",
                        1, 1, code, null, null);
                }
            }
            get_code.write(Util.mapJavaDescToReturnOp(field_desc));
            put_code.write((byte)opc_return);
            // Both accessors are final and otherwise carry the field's original flags. Max stack
            // and max locals 5 cover the deepest getter sequence, and only the putter gets an
            // exception table.
            clazz.addMethod(field_access_flags | ACC_FINAL,
                getfield_name, getfield_desc, 5, 5, get_code, null, null);
            clazz.addMethod(field_access_flags | ACC_FINAL,
                putfield_name, putfield_desc, 5, 5, put_code,
                putfield_exceptions, null);

            // add flags static method
            String flags_name =
                "_vj_flags_" + class_name_with_lines + "_" + field_name;
            // sipush pushes the original flags as a constant, e.g. 0x0002 for a private field, and
            // the static method returns them.
            code = new JvmCode(clazz);
            code.write((byte)opc_sipush, field_access_flags);
            code.write((byte)opc_ireturn);
            clazz.addMethod(ACC_PUBLIC | ACC_STATIC,
                flags_name, "()I", 1, 1, code, null, null);
        }
        // Each shared buffer is closed with return only now, after the loop has appended every
        // field's code.
        pickle_code.write((byte)opc_return);
        unpickle_code.write((byte)opc_return);
        neighbors_code.write((byte)opc_return);
        invalidate_code.write((byte)opc_return);
        update_fully_code.write((byte)opc_return);
        // Max stack 6 fits the DVector calls. Max locals 5 fits local 4, used by the enum handler
        // in unpickling.
        clazz.addMethod(ACC_PUBLIC | ACC_FINAL, class_pickle_name,
            class_pickle_desc, 6, 5, pickle_code, null, null);
        clazz.addMethod(ACC_PUBLIC | ACC_FINAL, class_unpickle_name,
            class_pickle_desc, 6, 5, unpickle_code, unpickle_exceptions, null);
        // Unlike the per-class pickle methods, _vj_neighbors is not final, so subclasses can
        // override it and chain back via invokespecial.
        clazz.addMethod(ACC_PUBLIC, "_vj_neighbors",
            "(Lcom/bralevo/trans/TransSession;Lcom/bralevo/trans/JodList;)V",
            5, 5, neighbors_code, neighbors_exceptions, null);
        clazz.addMethod(ACC_PUBLIC, "_vj_invalidate", "()V",
            5, 5, invalidate_code, null, null);
        // The returned method is kept so that writeObject can call _vj_update_fully.
        Method update_fully_method = clazz.addMethod(ACC_PUBLIC, "_vj_update_fully", "()V",
            5, 5, update_fully_code, null, null);

        // add a _vj_has_serialVersionUID method
        Field serialVersionUID_field = clazz.findField("serialVersionUID", "J");
        // A missing serialVersionUID is added as private static final long. Its ConstantValue is
        // the UID computed before enhancement.
        int serialVersionUID_flags = ACC_PRIVATE | ACC_STATIC | ACC_FINAL;
        boolean hasSerialVersionUID = serialVersionUID_field != null;
        if (!hasSerialVersionUID) {
            serialVersionUID_field = clazz.addField(serialVersionUID_flags,
                "serialVersionUID", "J");
            serialVersionUID_field.attributes = new AttributeVector();
            serialVersionUID_field.attributes.addElement(
                new AttConstantValue(pool, serialVersionUID));
        }
        code = new JvmCode(clazz);
        // _vj_has_serialVersionUID reports whether the class declared the field itself, not
        // whether one exists after this step.
        code.write((byte)(hasSerialVersionUID ? opc_iconst_1 : opc_iconst_0));
        code.write((byte)opc_ireturn);
        clazz.addMethod(ACC_PUBLIC | ACC_STATIC,
            "_vj_has_serialVersionUID", "()Z", 1, 1, code, null, null);

        // massage java custom writeObject() method (or make a default one)
        Method writeObject_method = clazz.findMethod("writeObject",
            "(Ljava/io/ObjectOutputStream;)V");
        boolean hasWriteObject = writeObject_method != null;
        if (hasWriteObject) {
            AttCode att_code = writeObject_method.getCode();
            if (att_code != null) {
                // Inserts a call to _vj_update_fully at offset 0, so every lazy field is loaded
                // before the custom writeObject runs. max_stack is raised to at least 1 for the
                // pushed this.
                CodeModifier modifier = new CodeModifier(att_code);
                code = new JvmCode(clazz);
                code.write((byte)opc_aload_0);
                code.write((byte)opc_invokevirtual, clazz, update_fully_method);
                modifier.insertBefore(0, code.toByteArray());
                modifier.generate();
                if (att_code.max_stack < 1) att_code.max_stack = 1;
            }
        } else {
            // Without a custom writeObject, a private one is added that loads all lazy fields and
            // then calls defaultWriteObject on the stream.
            code = new JvmCode(clazz);
            code.write((byte)opc_aload_0);
            code.write((byte)opc_invokevirtual, clazz, update_fully_method);
            code.write((byte)opc_aload_1);
            code.write((byte)opc_invokevirtual, ObjectOutputStream_defaultWriteObject);
            code.write((byte)opc_return);
            // The added method declares IOException, matching the checked exception of
            // defaultWriteObject.
            ClassVector exceptions_thrown = new ClassVector();
            ConClass IOException_class =
                pool.findClass("java/io/IOException");
            exceptions_thrown.addElement(IOException_class);

            clazz.addMethod(ACC_PRIVATE, "writeObject",
                "(Ljava/io/ObjectOutputStream;)V", 2, 2, code, null,
                exceptions_thrown);
        }
        code = new JvmCode(clazz);
        // _vj_has_writeObject reports whether the class defined writeObject before this step.
        code.write((byte)(hasWriteObject ? opc_iconst_1 : opc_iconst_0));
        code.write((byte)opc_ireturn);
        clazz.addMethod(ACC_PUBLIC | ACC_STATIC,
            "_vj_has_writeObject", "()Z", 1, 1, code, null, null);

        // make inc timestamp method
        Field timestamp_field =
            clazz.findField("o_ts_timestamp", "I");
        // _vj_inc_timestamp adds 1 to o_ts_timestamp with int arithmetic, so the value wraps past
        // Integer.MAX_VALUE. The dup keeps this for the putfield, and the deepest point is three
        // stack slots.
        if (timestamp_field != null) {
            code = new JvmCode(clazz);
            code.write((byte)opc_aload_0);
            code.write((byte)opc_dup);
            code.write((byte)opc_getfield, clazz, timestamp_field);
            code.write((byte)opc_iconst_1);
            code.write((byte)opc_iadd);
            code.write((byte)opc_putfield, clazz, timestamp_field);
            code.write((byte)opc_return);
            clazz.addMethod(ACC_PUBLIC, "_vj_inc_timestamp", "()V",
                3, 2, code, null, null);
        }
    }
}
