package com.bralevo.enhancer;

import com.bralevo.enhancer.jvmlib.ClassFile;
import com.bralevo.enhancer.jvmlib.Method;
import com.bralevo.enhancer.jvmlib.MethodVector;

/**
 * This class performs analysis on a class to be enhanced.
 *
 * It determines:
 *
 * <ul><li>Does the class define the hashCode method,</li> <li>Is the class the
 *  root of a persistence hierarchy,</li> <li>Is the class in the jfv
 *  package?</li></ul>
 */
class ClassAnalysis {

    public Enhancer enhancer;

    public char category;

    public boolean defines_hashCode;

    public boolean is_root;

    public boolean is_jfv;

    /**
     * Formed as the class name plus "_Pickler_Vj".
     */
    public String pickler_name;

    ClassAnalysis(ClassFile clazz, Enhancer enhancer) {

        this.enhancer = enhancer;

        String class_name = clazz.getName();
        String super_name = clazz.getSuperName();
        category = enhancer.categoryOfClass(class_name);
        pickler_name = class_name + "_Pickler_Vj";

        // Only a direct subclass of Object counts as a hierarchy root, and only roots are checked
        // for their own hashCode.
        is_root = super_name.equals("java/lang/Object");
        is_jfv = class_name.startsWith("jfv/");
        defines_hashCode = false;
        if (is_root) {
            MethodVector methods = clazz.methods;
            int methods_count = methods.size();
            for (int i = 0; i < methods_count; i++) {
                Method method = methods.methodAt(i);
                String method_name = method.getName();
                String method_desc = method.getType();
                // Matches only the exact "()I" signature, so hashCode overloads with other
                // signatures do not count.
                if (method_name.equals("hashCode")
                    && method_desc.equals("()I")) {
                    defines_hashCode = true;
                    break;
                }
            }
        }
        // Classes in the jfv package are always treated as defining hashCode.
        if(is_jfv)
            defines_hashCode = true;

    }

}
