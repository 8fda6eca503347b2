package com.bralevo.enhancer.jvmlib;

import java.util.Vector;

/**
 * A method or field descriptor tokeniser.  Although its name is a bit of a
 * misnomer (because it doesn't support tokens, only the whole from start to
 * finish) it does have a constructor which takes the whole descriptor and
 * some Methods to extract parts of the descriptor.
 */
public class DescriptorTokenizer {

    /**
     * A vector of strings containing the descriptors of the parameters
     * for a method.
     */
    Vector parameter_descriptors = new Vector();

    /**
     * The descriptor of the return type for a method.
     */
    String return_descriptor;

    /**
     * Constructs a new DescriptorTokenizer from a method desscriptor.
     */
    public DescriptorTokenizer(String descriptor) {
        // Parses a method descriptor such as "(I[JLjava/lang/String;)V" into "I", "[J",
        // "Ljava/lang/String;" and the return descriptor "V".
        int param_end = descriptor.indexOf(')');
        Util.jviAssert(descriptor.charAt(0) == '(');
        Util.jviAssert(param_end != -1);
        return_descriptor = descriptor.substring(param_end + 1);
        String param_desc = descriptor.substring(1, param_end);
        int index = 0;
        for (int length = param_desc.length(); index < length; ) {
            int start = index;
            // Array prefixes belong to the element type that follows, so "[[I" comes out as one
            // descriptor.
            for (; param_desc.charAt(index) == '['; index++) ;
            if (param_desc.charAt(index) == 'L') {
                // An object type runs up to and including the ';', which the increment below takes
                // in.
                for (; param_desc.charAt(index) != ';'; index++) ;
            }
            // Moves past the single primitive letter or the ';' that ended an object type.
            index++;
            String desc = param_desc.substring(start, index);
            parameter_descriptors.addElement(desc);
        }
    }

    /**
     * Get a vector of strings containing the descriptors of the parameters
     * of the method.
     * @return A Vector of String instances.
     */
    public Vector getParameterDescriptors() {
        return parameter_descriptors;
    }

    /**
     * Gets the descriptor of the return type of the method.
     * @return A String instance.
     */
    public String getReturnDescriptor() {
        return return_descriptor;
    }
}
