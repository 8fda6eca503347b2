/*
 * Drives the aware rewrite of a class and generates the private static reflection wrappers that
 * rewritten Field calls need. makeAware runs an AwareReplacer over each method that has code.
 * During that pass, AwareReplacer calls addReflectionGetMethod or addReflectionSetMethod with a
 * value-type descriptor, and each adds at most one wrapper per descriptor. The mapJavaDescTo
 * helpers pick, from the descriptor's first character, the Field accessor, wrapper constructor or
 * unboxing method that the generated code calls.
 */
package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.AttCode;
import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.ClassVector;
import com.bralevo.enhancer.jvmlib.ConClass;
import com.bralevo.enhancer.jvmlib.ExceptionTable;
import com.bralevo.enhancer.jvmlib.JvmCode;
import com.bralevo.enhancer.jvmlib.Method;
import com.bralevo.enhancer.jvmlib.MethodInfo;
import com.bralevo.enhancer.jvmlib.MethodVector;
import com.bralevo.enhancer.jvmlib.Opcodes;
import com.bralevo.enhancer.jvmlib.Util;

class ClassAware implements Descriptors, Opcodes {

    static void makeAware(ClassFile clazz, Enhancer enhancer) {

        // The methods are copied first because wrapper generation adds methods to clazz during the
        // loop. The copy limits the pass to the methods present at the start, so generated
        // wrappers are not rewritten.
        MethodVector vector = clazz.methods;
        int length = vector.size();
        Method[] methods = new Method[length];
        vector.copyInto(methods);
        for (int i = 0; i < length; i++) {
            Method method = methods[i];
            // Abstract and native methods have no code to rewrite.
            if ((method.access_flags & (JVMConstants.ACC_ABSTRACT |
                    JVMConstants.ACC_NATIVE)) == 0) {
                AttCode code = method.getCode();
                AwareReplacer replacer = new AwareReplacer(code, clazz,
                        enhancer, method);
                replacer.replaceAll();
            }
        }

    }


    static MethodInfo mapJavaDescToGetMethod(String descriptor) {

        // Only the first character is examined; object and array descriptors share the generic
        // Field get.
        switch(descriptor.charAt(0)) {
            case 'Z':
                return Field_getBoolean;
            case 'B':
                return Field_getByte;
            case 'S':
                return Field_getShort;
            case 'C':
                return Field_getChar;
            case 'I':
                return Field_getInt;
            case 'J':
                return Field_getLong;
            case 'F':
                return Field_getFloat;
            case 'D':
                return Field_getDouble;
            case 'L':
            case '[':
                return Field_get;
            default:
                throw new RuntimeException("Unknown descriptor: " + descriptor);
        }

    }

    static MethodInfo mapJavaDescToSetMethod(String descriptor) {

        switch(descriptor.charAt(0)) {
            case 'Z':
                return Field_setBoolean;
            case 'B':
                return Field_setByte;
            case 'S':
                return Field_setShort;
            case 'C':
                return Field_setChar;
            case 'I':
                return Field_setInt;
            case 'J':
                return Field_setLong;
            case 'F':
                return Field_setFloat;
            case 'D':
                return Field_setDouble;
            case 'L':
            case '[':
                return Field_set;
            default:
                throw new RuntimeException("Unknown descriptor: " + descriptor);
        }

    }

    static MethodInfo mapJavaDescToInitMethod(String descriptor) {

        // Accepts only primitive descriptors; callers use it only when the Field method is not the
        // generic set.
        switch(descriptor.charAt(0)) {
            case 'Z':
                return Boolean_init;
            case 'B':
                return Byte_init;
            case 'S':
                return Short_init;
            case 'C':
                return Character_init;
            case 'I':
                return Integer_init;
            case 'J':
                return Long_init;
            case 'F':
                return Float_init;
            case 'D':
                return Double_init;
            default:
                throw new RuntimeException("Unknown descriptor: " + descriptor);
        }

    }

    static MethodInfo mapJavaDescToUnwrapMethod(String descriptor) {

        // Accepts only primitive descriptors; callers use it only when the Field method is not the
        // generic get.
        switch(descriptor.charAt(0)) {
            case 'Z':
                return Boolean_booleanValue;
            case 'B':
                return Byte_byteValue;
            case 'S':
                return Short_shortValue;
            case 'C':
                return Character_charValue;
            case 'I':
                return Integer_intValue;
            case 'J':
                return Long_longValue;
            case 'F':
                return Float_floatValue;
            case 'D':
                return Double_doubleValue;
            default:
                throw new RuntimeException("Unknown descriptor: " + descriptor);
        }


    }

    //(Ljava/lang/reflect/Field;Ljava/lang/Object;)Z
    static void addReflectionGetMethod(ClassFile clazz, String descriptor) {
        MethodInfo getMethod = mapJavaDescToGetMethod(descriptor);
        String method_name = "_vj_java_lang_reflect_Field_" + getMethod.name;
        String method_desc = "(Ljava/lang/reflect/Field;Ljava/lang/Object;)" +
                descriptor;
        Method method = clazz.findMethod(method_name, method_desc);
        // Each descriptor's wrapper is generated once; later calls find it and return.
        if(method != null) return;
        JvmCode code = new JvmCode(clazz);
        // The Jod instanceof test and Wrappers_is_static on the field choose between calling the
        // Field getter directly and the invoke path below. The IFEQ offsets are relative to the
        // instructions written here, so editing this sequence means recomputing them.
        code.write(ALOAD_1);
        code.write(INSTANCEOF,"com/bralevo/trans/Jod");
        code.write(IFEQ,10);
        code.write(ALOAD_0);
        code.write(INVOKESTATIC, Wrappers_is_static);
        code.write(IFEQ,9);
        code.write(ALOAD_0);
        code.write(ALOAD_1);
        code.write(INVOKEVIRTUAL, getMethod);
        code.write(Util.mapJavaDescToReturnOp(descriptor));
        // try_start marks the invoke path, which calls the Method from Reflection_get_get_method
        // on the object with the arguments in Wrappers_get_method_params.
        int try_start = code.size();
        code.write(ALOAD_0);
        code.write(INVOKESTATIC, Reflection_get_get_method);
        code.write(ALOAD_1);
        code.write(GETSTATIC, Wrappers_get_method_params);
        code.write(INVOKEVIRTUAL, Method_invoke);

        // Method.invoke returns primitives boxed, so they are cast to the wrapper class and
        // unboxed before the return.
        if(getMethod != Field_get) {
            code.write(CHECKCAST, Util.mapJavaDescToWrapperClass(descriptor));
            code.write(INVOKEVIRTUAL, mapJavaDescToUnwrapMethod(descriptor));
        }
        code.write(Util.mapJavaDescToReturnOp(descriptor));
        // The handler starts right after the return and covers only the invoke path. An
        // InvocationTargetException goes to local 2, the first slot after the two parameters, and
        // is passed to Wrappers_rethrow.
        int try_end = code.size();
        code.write(ASTORE_2);
        code.write(ALOAD_2);
        code.write(INVOKESTATIC, Wrappers_rethrow);
        code.write(ATHROW);

        ConClass InvocationTargetException_class = clazz.pool.findClass(
                "java/lang/reflect/InvocationTargetException");
        ExceptionTable exception_handlers = new ExceptionTable();
        com.bralevo.enhancer.jvmlib.Exception exception_handler =
                new com.bralevo.enhancer.jvmlib.Exception(try_start, try_end,
                try_end, InvocationTargetException_class);
        exception_handlers.addElement(exception_handler);

        ConClass IllegalArgumentException_class = clazz.pool.findClass(
                "java/lang/IllegalAccessException");
        ConClass IllegalAccessException_class = clazz.pool.findClass(
                "java/lang/IllegalArgumentException");
        // The generated method declares IllegalAccessException and IllegalArgumentException as
        // thrown.
        ClassVector exceptions_thrown = new ClassVector();
        exceptions_thrown.addElement(IllegalArgumentException_class);
        exceptions_thrown.addElement(IllegalAccessException_class);

        clazz.addMethod(JVMConstants.ACC_PRIVATE | JVMConstants.ACC_STATIC,
                method_name, method_desc,
                5, 5, code, exception_handlers, exceptions_thrown);

    }

    //(Ljava/lang/reflect/Field;Ljava/lang/Object;Z)V
    static void addReflectionSetMethod(ClassFile clazz, String descriptor) {
        MethodInfo setMethod = mapJavaDescToSetMethod(descriptor);
        String method_name = "_vj_java_lang_reflect_Field_" + setMethod.name;
        String method_desc = "(Ljava/lang/reflect/Field;Ljava/lang/Object;" +
                descriptor + ")V";
        Method method = clazz.findMethod(method_name, method_desc);
        if(method != null) return;
        JvmCode code = new JvmCode(clazz);
        code.write(ALOAD_1);
        code.write(INSTANCEOF, "com/bralevo/trans/Jod");
        code.write(IFEQ, 10);
        code.write(ALOAD_0);
        code.write(INVOKESTATIC, Wrappers_is_static);
        code.write(IFEQ, 10);
        code.write(ALOAD_0);
        code.write(ALOAD_1);
        // mapJavaDescToLoadOp picks the load instruction for the value's type from slot 2.
        code.write(Util.mapJavaDescToLoadOp(descriptor, 2));
        code.write(INVOKEVIRTUAL, setMethod);
        code.write(RETURN);
        // The invoke path passes the value in a one-element Object array. Primitives are boxed
        // with the wrapper class constructor, references are stored unchanged, and the result of
        // invoke is popped.
        int try_start = code.size();
        code.write(ALOAD_0);
        code.write(INVOKESTATIC, Reflection_get_set_method);
        code.write(ALOAD_1);
        code.write(ICONST_1);
        code.write(ANEWARRAY, "java/lang/Object");
        code.write(DUP);
        code.write(ICONST_0);
        if(setMethod != Field_set) {
            code.write(NEW, Util.mapJavaDescToWrapperClass(descriptor));
            code.write(DUP);
            code.write(Util.mapJavaDescToLoadOp(descriptor, 2));
            code.write(INVOKESPECIAL, mapJavaDescToInitMethod(descriptor));
        } else {
            code.write(Util.mapJavaDescToLoadOp(descriptor, 2));
        }
        code.write(AASTORE);
        code.write(INVOKEVIRTUAL, Method_invoke);
        code.write(POP);
        code.write(RETURN);
        // The exception is stored in local 4 rather than 3 because a long or double value fills
        // slots 2 and 3.
        int try_end = code.size();
        code.write(ASTORE, (byte)4);
        code.write(ALOAD, (byte)4);
        code.write(INVOKESTATIC, Wrappers_rethrow);
        code.write(ATHROW);

        ConClass InvocationTargetException_class = clazz.pool.findClass(
                "java/lang/reflect/InvocationTargetException");
        ExceptionTable exception_handlers = new ExceptionTable();
        com.bralevo.enhancer.jvmlib.Exception exception_handler =
                new com.bralevo.enhancer.jvmlib.Exception(try_start, try_end,
                try_end, InvocationTargetException_class);
        exception_handlers.addElement(exception_handler);

        ConClass IllegalArgumentException_class = clazz.pool.findClass(
                "java/lang/IllegalAccessException");
        ConClass IllegalAccessException_class = clazz.pool.findClass(
                "java/lang/IllegalArgumentException");
        ClassVector exceptions_thrown = new ClassVector();
        exceptions_thrown.addElement(IllegalArgumentException_class);
        exceptions_thrown.addElement(IllegalAccessException_class);

        clazz.addMethod(JVMConstants.ACC_PRIVATE | JVMConstants.ACC_STATIC,
                method_name, method_desc,
                10, 10, code, exception_handlers, exceptions_thrown);

    }

}
