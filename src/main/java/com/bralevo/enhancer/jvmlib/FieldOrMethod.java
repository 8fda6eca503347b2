/*
 * Holds the parts shared by fields and methods of a class file and writes them back as flags, name
 * index, descriptor index and attributes, in that order. The access constants are bits combined
 * with OR in access_flags; isWide checks a descriptor's first character.
 */
package com.bralevo.enhancer.jvmlib;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field or method as defined in a class file.
 */
public abstract class FieldOrMethod implements Writeable {

    /**
     * Bitwise OR of the constants below, e.g. PUBLIC | STATIC gives 0x9.
     */
    public int access_flags;
    public ConUtf name;
    public ConUtf descriptor;
    public AttributeVector attributes;

    FieldOrMethod(int access_flags, ConUtf name, ConUtf descriptor,
                  AttributeVector attributes) {
        this.access_flags = access_flags;
        this.name = name;
        this.descriptor = descriptor;
        this.attributes = attributes;
    }

    /**
     * Constants describing field and method access.
     */
    public static final int PUBLIC = 0x1;
    public static final int PRIVATE = 0x2;
    public static final int PROTECTED = 0x4;
    public static final int STATIC = 0x8;
    public static final int FINAL = 0x10;

    public static final int SYNCHRONIZED = 0x20;

    public static final int VOLATILE = 0x40;
    public static final int TRANSIENT = 0x80;

    public static final int NATIVE = 0x100;

    public static final int ABSTRACT = 0x400;

    public String getName() {
        return name.toString();
    }

    public String getType() {
        return descriptor.toString();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort((short) access_flags);
        name.writeIndex(out);
        descriptor.writeIndex(out);
        AttributeVector.write(attributes, out);
    }

    /**
     * True for a field whose descriptor starts with D (double) or J (long), the types that take
     * two slots; a method descriptor starts with '(' and so gives false.
     */
    public boolean isWide() {
        char desc_char = descriptor.toString().charAt(0);
        return (desc_char == 'D' || desc_char == 'J');
    }
}
