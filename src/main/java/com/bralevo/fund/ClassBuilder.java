package com.bralevo.fund;

// ClassBuilder
//
// Collects attribute and superclass builders and defines a class
// with them.

public interface ClassBuilder {

    /**
     * Builder methods return a ClassBuilder so calls can be chained before defineClass.
     */
    ClassBuilder withAttrBuilders(AttrBuilder[] attributes);

    ClassBuilder withSuperBuilders(SuperBuilder[] superclasses);


    /**
     * Returns the handle of the defined class, built from whatever attribute and superclass
     * builders were supplied before.
     */
    ClassHandle defineClass(String className);


}
