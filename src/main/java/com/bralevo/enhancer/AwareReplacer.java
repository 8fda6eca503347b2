/*
 * Rewrites one method's bytecode so that field reads and writes, selected library calls and array
 * stores go through accessor or wrapper methods. For each instruction, replace returns the bytes
 * to put in its place, or null. A getfield or putfield becomes a call to a _vj_getfield_ or
 * _vj_putfield_ accessor on the class that declares the field, which is found by loading classes
 * reflectively. Calls listed in the static methods table become invokestatic calls, either to
 * com/bralevo/trans/Wrappers or to private wrappers that ClassAware generates into the class being
 * enhanced. Array stores and aaload are routed to Wrappers only when SCO tracking is on, and
 * add_2_to_stack carries the extra stack need of aaload sites to the single max_stack update in
 * replaceAll.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.AttCode;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.CodeReplacer;
import com.bralevo.enhancer.jvmlib.ConField;
import com.bralevo.enhancer.jvmlib.ConFieldOrMethod;
import com.bralevo.enhancer.jvmlib.ConMethod;
import com.bralevo.enhancer.jvmlib.ConstantPool;
import com.bralevo.enhancer.jvmlib.Field;
import com.bralevo.enhancer.jvmlib.JvmCode;
import com.bralevo.enhancer.jvmlib.Method;
import com.bralevo.enhancer.jvmlib.Util;

import java.util.Hashtable;

/**
 * A Replacer that replaces instructions that manipulate persistent fields with
 * instructions that work for persistent transactional objects.
 *
 * <p>It replaces:</p>
 *
 * <ul><li>getfield (for instance variables only) with a call to a
 *      _vj_getfield_ accessor,</li>
 *  <li>putfield (for instance variables only) with a call to a
 *      _vj_putfield_ accessor,</li>
 *  <li>calls to known reflection methods with calls to wrapper methods
 *      and</li>
 *  <li>array operations with calls to analogous methods from the Wrappers
 *      class</li>
 * </ul>
 */
class AwareReplacer extends CodeReplacer implements Descriptors {

    /**
     * Set when any aaload is rewritten. replaceAll then adds 2 to max_stack once, which is enough
     * because each site's DUP2 copies are consumed by the Wrappers call before the original aaload
     * runs.
     */
    boolean add_2_to_stack;
    /**
     * Prefix of the synthetic outer-instance fields parsed by
     * skipReplacementInInnerClassConstructor, as in this$0.
     */
    private static final String THIS_PREFIX = "this$";

    /**
     * The class being enhanced: its constant pool receives the method references the replacements
     * call, and reflection wrappers are added to it.
     */
    private ClassFile clazz;
    private ConstantPool pool;
    /**
     * Supplies the category of each declaring class and the trackSCOs setting.
     */
    private Enhancer enhancer;
    /**
     * The method being rewritten; only its name is read, to recognise constructors.
     */
    private Method method;
    private static Hashtable classes;

    AwareReplacer(AttCode att_code, ClassFile clazz, Enhancer enhancer,
            Method method) {
        // att_code is passed up to CodeReplacer and read again in replaceAll to raise max_stack.
        super(att_code);
        this.clazz = clazz;
        // Cached pool where findMethod resolves the references for every generated call.
        this.pool = clazz.pool;
        this.enhancer = enhancer;
        this.method = method;
    }

    /**
     * Runs the base rewrite first, so add_2_to_stack reflects every replaced aaload before
     * max_stack is adjusted once.
     */
    @Override
    public void replaceAll() {
        super.replaceAll();
        if(add_2_to_stack) att_code.max_stack += 2;
    }

    /**
     * This method answers the questions: &quot;we are replacing the accesses of
     * fields of instances of the inner class.But do we really have to replace
     * them?&quot;
     * @param field The field being considered. 
     * @return true if the access of <code>field</code> can be skipped and
     * no accessor call must be generated, false otherwise.
     */
    private boolean skipReplacementInInnerClassConstructor(ConField field) {
        // Only fields named this$N qualify, and N must parse as an int; otherwise the access is
        // replaced as usual.
        if (field.getName().startsWith(THIS_PREFIX)) {
            int fnp;
            try {
                fnp = Integer.parseInt(field.getName().substring(THIS_PREFIX.
                        length()));
            } catch (NumberFormatException exc) {
                return false;
            }
            // The skip applies only inside constructors; every other method returns false here.
            if (method.getName().equals("<init>")) {
                String clsName = clazz.this_class.getName();
                // depth counts each '$' in the class name and lastIndex marks the last one, so for
                // a/Outer$Inner depth is 1 and the outer name is a/Outer. A name with no '$'
                // leaves lastIndex at -1 and no skip.
                int depth = 0;
                int lastIndex = -1;
                for (int i = 0; i < clsName.length(); i++) {
                    if (clsName.charAt(i) == '$') {
                        depth++;
                        lastIndex = i;
                    }
                }
                if (lastIndex != -1) {
                    String outerClsName = clsName.substring(0, lastIndex);
                    // Skip only when the field has the enclosing class's type and its number
                    // equals depth - 1. a/Outer$Inner matches this$0 of type La/Outer;, and
                    // a/O$A$B matches this$1 of type La/O$A;.
                    if (field.getType().equals("L" + outerClsName + ";") &&
                            depth - 1 == fnp) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected byte[] replace(int pc, byte opcode, int opcode_size,
            int operand1, int operand2) {
        // operand1 is read as a constant-pool index for the field and invoke cases; the array
        // cases use only the opcode.
        switch(opcode) {

            case JVM.GETFIELD:
            case JVM.PUTFIELD: {
                // The reference may name a subclass, so the declaring class is looked up; the
                // accessor is called on that class.
                ConField field = (ConField) pool.get(operand1);

                String class_name = findDeclaredClass(field.getName(),
                        field.clazz.getName());
                // This check runs after findDeclaredClass, so the field must still be loadable
                // from the system class path even when its access is skipped.
                if (skipReplacementInInnerClassConstructor(field))
                    break;
                // Only declaring classes in category p, c or d get accessor calls; any other
                // category breaks out and the method returns null.
                char category = enhancer.categoryOfClass(class_name);

                if(category != 'p' && category != 'c' && category != 'd')
                    break;

                String field_name = field.getName();
                String field_desc = field.getType();

                /*
                Check if we're accessing a private field in this class. If so
                its accessor is called with invokespecial instead of
                invokevirtual.
                */
                boolean is_field_private = false;
                // An accessor for a private field of this class is called with invokespecial;
                // every other case uses invokevirtual.
                if(class_name.equals(clazz.getName())) {
                    Field f = clazz.findField(field_name, field_desc);
                    if(f!=null && (f.access_flags & JVMConstants.ACC_PRIVATE)!=0)
                        is_field_private = true;
                }

                String method_name;
                String method_desc;

                if(opcode == JVM.GETFIELD) {
                    method_name = "_vj_getfield_";
                    method_desc = "()" + field_desc;
                } else {
                    method_name = "_vj_putfield_";
                    method_desc = "(" + field_desc + ")V";
                }

                // The accessor name joins the declaring class name, translated by
                // Util.translateClassName, with the field name. Fields with the same name in
                // different classes therefore get different accessors.
                String class_name_with_lines = Util.translateClassName(
                        class_name, '_');
                method_name = method_name + class_name_with_lines + "_" +
                        field_name;

                JvmCode code = new JvmCode(clazz);
                ConMethod method = pool.findMethod(class_name, method_name,
                        method_desc);
                if(!is_field_private)
                    code.write(JVM.INVOKEVIRTUAL, method);
                else
                    code.write(JVM.INVOKESPECIAL, method);
                return code.toByteArray();
            }

            case JVM.INVOKEVIRTUAL:
            case JVM.INVOKESPECIAL:
            case JVM.INVOKEINTERFACE:
            case JVM.INVOKESTATIC: {
                // Only methods in the methods table are rewritten, looked up by owner, name and
                // descriptor joined with single spaces.
                ConFieldOrMethod method =
                        (ConFieldOrMethod)pool.get(operand1);
                String class_name = method.clazz.getName();
                String method_name = method.getName();
                String method_desc = method.getType();
                String key = class_name + " " + method_name + " " + method_desc;
                MethodInfo info = (MethodInfo)methods.get(key);
                if(info == null) return null;

                // Entries flagged sco_tracking are replaced only when the configuration tracks
                // SCOs.
                if(info.sco_tracking && !enhancer.config.trackSCOs())
                    return null;

                StringBuffer desc_buffer = new StringBuffer(method_desc);
                if(opcode != JVM.INVOKESTATIC)
                    desc_buffer.insert(1, "L" + class_name + ";");

                String wrappers_class;
                // Reflection entries call a private static wrapper in the class being enhanced;
                // ClassAware adds it on first use and returns early on repeats.
                if(info.reflection) {
                    wrappers_class = clazz.getName();
                    if(method_name.startsWith("get")) {
                        int start = method_desc.indexOf(')') + 1;
                        String desc = method_desc.substring(start);
                        ClassAware.addReflectionGetMethod(clazz, desc);
                    } else {
                        int start = method_desc.indexOf(';') + 1;
                        int end = method_desc.indexOf(')', start);
                        String desc = method_desc.substring(start, end);
                        ClassAware.addReflectionSetMethod(clazz, desc);
                    }
                } else {
                    // Non-reflection entries call static methods of the Wrappers runtime class.
                    wrappers_class = "com/bralevo/trans/Wrappers";
                }

                String class_name_with_lines = Util.translateClassName(
                        class_name, '_');
                // For reflection calls this name must equal the one ClassAware builds, which
                // hard-codes the owner part as _vj_java_lang_reflect_Field_ followed by the Field
                // method's name.
                String new_method_name = info.prefix + class_name_with_lines +
                        "_" + method_name + info.suffix;
                String new_method_desc = desc_buffer.toString();
                return wrapper(wrappers_class, new_method_name,
                        new_method_desc);
            }

            // aaload is the only load listed here; array_wrapper decides per opcode whether
            // anything is emitted.
            case JVM.AALOAD:
            case JVM.IASTORE:
            case JVM.AASTORE:
            case JVM.BASTORE:
            case JVM.CASTORE:
            case JVM.SASTORE:
            case JVM.LASTORE:
            case JVM.FASTORE:
            case JVM.DASTORE:
                return array_wrapper(opcode);

        }

        // Reached by unlisted opcodes and by field accesses that break out of the switch.
        return null;
    }

    byte[] array_wrapper(byte opcode) {

        // Array rewrites depend on SCO tracking; when it is off, every array opcode yields null.
        if(!enhancer.config.trackSCOs()) return null;

        switch(opcode) {
            case JVM.AALOAD:
                // DUP2 copies the array reference and the index. Wrappers.aaload consumes the
                // copies and returns nothing, which leaves the originals for the aaload that
                // follows; the two extra slots are why add_2_to_stack is set.
                add_2_to_stack = true;
                ConMethod method = pool.findMethod(
                       "com/bralevo/trans/Wrappers", "aaload",
                        "([Ljava/lang/Object;I)V");
                JvmCode code = new JvmCode(clazz);
                code.write(JVM.DUP2);
                code.write(JVM.INVOKESTATIC, method);
                code.write(JVM.AALOAD);
                return code.toByteArray();

            // Each store becomes a static call whose parameters match the store's operands in
            // order (array, int index, value), as in ([III)V for iastore, so the stack is
            // unchanged.
            case JVM.IASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "iastore", "([III)V");

            case JVM.LASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "lastore", "([JIJ)V");

            case JVM.FASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "fastore", "([FIF)V");

            case JVM.DASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "dastore", "([DID)V");

            case JVM.AASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "aastore",
                        "([Ljava/lang/Object;ILjava/lang/Object;)V");

            case JVM.BASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "bastore", "([BIB)V");

            case JVM.CASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "castore", "([CIC)V");

            case JVM.SASTORE:
                return wrapper("com/bralevo/trans/Wrappers", "sastore", "([SIS)V");

            default:
                return null;
        }

    }

    /**
     * Emits a single invokestatic to the named method, resolved through this class's pool.
     */
    byte[] wrapper(String wrappers_class, String method_name, String
            method_type) {
        ConMethod method = pool.findMethod(wrappers_class, method_name,
                method_type);
        JvmCode code = new JvmCode();
        code.write(JVM.INVOKESTATIC, method);
        return code.toByteArray();
    }

    /**
     * Loads the referencing class and walks up its superclasses until one declares field_name,
     * then returns that class in slash form. For example, a field x referenced through b/Sub but
     * declared in b/Base yields b/Base.
     */
    private String findDeclaredClass(String field_name, String
            field_class_name) {
        Class current_class = null;

        // Class.forName expects dotted names, so the name is translated here and translated back
        // on return.
        field_class_name = Util.translateClassName(field_class_name, '.');

        try {
            // The class loads through the system class loader without being initialised, so its
            // static initialisers do not run during enhancement.
            current_class = Class.forName(field_class_name, false,
                ClassLoader.getSystemClassLoader());
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new CannotFindClassException(field_class_name);
        }
        while(true) {
            try {
                current_class.getDeclaredField(field_name);
                break;
            } catch(NoSuchFieldException nsfe) {
                // Reaching null means no class up to Object declares the field.
                current_class = current_class.getSuperclass();
                if(current_class == null)
                    throw new FieldNotFoundException(field_class_name,
                                                     field_name);
            } catch(java.lang.SecurityException secex) {
                throw new SecurityViolationException(current_class.getName ());
            }
        }

        return Util.translateClassName(current_class.getName(), '/');

    }

    /**
     * prefix and suffix wrap the replacement name. reflection routes the call to a wrapper
     * generated in the enhanced class instead of Wrappers, and sco_tracking makes the rewrite
     * depend on trackSCOs.
     */
    private static class MethodInfo {
        String prefix;
        String suffix;
        boolean reflection;
        boolean sco_tracking;
    }

    /**
     * Registers one rewritable call; a repeated key overwrites the earlier entry, since
     * Hashtable.put replaces it.
     */
    private static void add_method(String key, String prefix, String suffix,
            boolean sco_tracking, boolean reflection) {

        MethodInfo info = new MethodInfo();
        info.prefix = prefix;
        info.suffix = suffix;
        info.sco_tracking = sco_tracking;
        info.reflection = reflection;

        methods.put(key, info);
    }


    /**
     * Declared before the static block so it is assigned first. Static initialisers run in text
     * order, so moving it below the block would make add_method write into a null table.
     */
    private static Hashtable methods = new Hashtable();

    static {

        // These entries have no prefix and are not reflection wrappers, so their calls go to
        // Wrappers methods named from the translated owner and the method name.
        add_method("java/lang/Class forName (Ljava/lang/String;)Ljava/lang/Class;", "", "", false, false);
        add_method("java/lang/Class getConstructors ()[Ljava/lang/reflect/Constructor;", "", "", false, false);
        add_method("java/lang/Class getDeclaredConstructors ()[Ljava/lang/reflect/Constructor;", "", "", false, false);
        add_method("java/lang/Class getDeclaredFields ()[Ljava/lang/reflect/Field;", "", "", false, false);
        add_method("java/lang/Class getDeclaredMethods ()[Ljava/lang/reflect/Method;", "", "", false, false);
        add_method("java/lang/Class getField (Ljava/lang/String;)Ljava/lang/reflect/Field;", "", "", false, false);
        add_method("java/lang/Class getFields ()[Ljava/lang/reflect/Field;", "", "", false, false);
        add_method("java/lang/Class getMethods ()[Ljava/lang/reflect/Method;", "", "", false, false);
        add_method("java/lang/Class getSuperclass ()Ljava/lang/Class;", "", "", false, false);
        add_method("java/lang/reflect/Field getModifiers ()I", "", "", false, false);
        add_method("java/lang/reflect/Field toString ()Ljava/lang/String;", "", "", false, false);
        add_method("java/lang/reflect/Member getModifiers ()I", "", "", false, false);

        // The Field get and set variants are reflection wrappers with prefix _vj_, and one is
        // generated into the enhanced class per value type.
        add_method("java/lang/reflect/Field get (Ljava/lang/Object;)Ljava/lang/Object;", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getBoolean (Ljava/lang/Object;)Z", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getByte (Ljava/lang/Object;)B", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getChar (Ljava/lang/Object;)C", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getDouble (Ljava/lang/Object;)D", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getFloat (Ljava/lang/Object;)F", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getInt (Ljava/lang/Object;)I", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getLong (Ljava/lang/Object;)J", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field getShort (Ljava/lang/Object;)S", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field set (Ljava/lang/Object;Ljava/lang/Object;)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setBoolean (Ljava/lang/Object;Z)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setByte (Ljava/lang/Object;B)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setChar (Ljava/lang/Object;C)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setDouble (Ljava/lang/Object;D)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setFloat (Ljava/lang/Object;F)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setInt (Ljava/lang/Object;I)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setLong (Ljava/lang/Object;J)V", "_vj_", "", false, true);
        add_method("java/lang/reflect/Field setShort (Ljava/lang/Object;S)V", "_vj_", "", false, true);
    }

}




/*

Class wrappers needed:

    java/lang/Class forName (Ljava/lang/String;)Ljava/lang/Class;
    java/lang/Class getConstructors ()[Ljava/lang/reflect/Constructor;
    java/lang/Class getDeclaredConstructors ()[Ljava/lang/reflect/Constructor;
    java/lang/Class getDeclaredFields ()[Ljava/lang/reflect/Field;
    java/lang/Class getDeclaredMethods ()[Ljava/lang/reflect/Method;
    java/lang/Class getField (Ljava/lang/String;)Ljava/lang/reflect/Field;
    java/lang/Class getFields ()[Ljava/lang/reflect/Field;
    java/lang/Class getMethods ()[Ljava/lang/reflect/Method;
    java/lang/Class getSuperclass ()Ljava/lang/Class;

Field wrappers needed:

    java/lang/reflect/Member getModifiers ()I
    java/lang/reflect/Field getModifiers ()I
    java/lang/reflect/Field toString ()Ljava/lang/String;

    java/lang/reflect/Field get (Ljava/lang/Object;)Ljava/lang/Object;
    java/lang/reflect/Field getBoolean (Ljava/lang/Object;)Z
    java/lang/reflect/Field getByte (Ljava/lang/Object;)B
    java/lang/reflect/Field getChar (Ljava/lang/Object;)C
    java/lang/reflect/Field getDouble (Ljava/lang/Object;)D
    java/lang/reflect/Field getFloat (Ljava/lang/Object;)F
    java/lang/reflect/Field getInt (Ljava/lang/Object;)I
    java/lang/reflect/Field getLong (Ljava/lang/Object;)J
    java/lang/reflect/Field getShort (Ljava/lang/Object;)S
    java/lang/reflect/Field set (Ljava/lang/Object;Ljava/lang/Object;)V
    java/lang/reflect/Field setBoolean (Ljava/lang/Object;Z)V
    java/lang/reflect/Field setByte (Ljava/lang/Object;B)V
    java/lang/reflect/Field setChar (Ljava/lang/Object;C)V
    java/lang/reflect/Field setDouble (Ljava/lang/Object;D)V
    java/lang/reflect/Field setFloat (Ljava/lang/Object;F)V
    java/lang/reflect/Field setInt (Ljava/lang/Object;I)V
    java/lang/reflect/Field setLong (Ljava/lang/Object;J)V
    java/lang/reflect/Field setShort (Ljava/lang/Object;S)V

  */
