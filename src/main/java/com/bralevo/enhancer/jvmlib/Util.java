package com.bralevo.enhancer.jvmlib;

import java.util.StringTokenizer;

/**
 * Static helpers shared by the class-file library, the enhancer and the tools.
 */
public class Util implements Opcodes {

    public static void println(String s) {
        System.out.println(s);
    }

    public static void println() {
        System.out.println();
    }

    /**
     * Returns the message of t (or of the exception a WrapperException holds) if it is an
     * instance of one of the known classes, else null.
     */
    public static String getExceptionMessage(Class[] known, Throwable t) {
        // Only one level of WrapperException is unwrapped, and the unwrapped exception is both
        // matched and the source of the message.
        if (t instanceof WrapperException)
            t = ((WrapperException) t).getException();
        for (int i = 0; i < known.length; i++) {
            if (known[i].isInstance(t))
                return t.getMessage();
        }
        return null;
    }

    /**
     * Pads s with the pad character up to width; left pads on the left, else on the right.
     */
    public static String pad_string(String s, int width, char pad, boolean left) {
        StringBuffer buf = new StringBuffer(s);
        // A string already at or over width comes back unchanged. It is never truncated.
        while (buf.length() < width) {
            if (left)
                buf.insert(0, pad);
            else
                buf.append(pad);
        }
        return buf.toString();
    }

    /**
     * Replaces the package separators '/' and '.' of a class name with sep.
     */
    public static String translateClassName(String name, char sep) {
        // Both separators are mapped, so "java/lang/String" and "java.lang.String" with '.' both
        // give "java.lang.String".
        return name.replace('/', sep).replace('.', sep);
    }

    /**
     * Sets the public field of holder by reflection. A missing field is an error only when
     * complain is set.
     */
    public static void setField(Object holder, String field, Object value, boolean complain) {
        try {
            // getField finds only public fields, inherited ones included. A null holder throws
            // NullPointerException before the lookup.
            holder.getClass().getField(field).set(holder, value);
        } catch (NoSuchFieldException e) {
            if (complain)
                throw new WrapperException(e);
        } catch (IllegalAccessException e) {
            // An inaccessible field is always an error, whatever complain says.
            throw new WrapperException(e);
        }
    }

    public static String[] split(String s, String sepChars) {
        // Runs of separators yield no empty tokens: split("a,,b", ",") gives {"a", "b"}. An empty
        // string gives an empty array.
        StringTokenizer st = new StringTokenizer(s, sepChars);
        String[] parts = new String[st.countTokens()];
        for (int i = 0; i < parts.length; i++)
            parts[i] = st.nextToken();
        return parts;
    }

    public static void sort(String[] a) {
        java.util.Arrays.sort(a);
    }

    public static void sort(Object[] a, final Comparator c) {
        // Adapts c to java.util.Comparator so Arrays.sort can use it.
        java.util.Arrays.sort(a, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                return c.compare(o1, o2);
            }
        });
    }

    public static void jviAssert(boolean b) {
        if (!b)
            throw new RuntimeException("Assertion failed");
    }

    // Descriptors

    public static int arrayDimension(String desc) {
        // Counts the leading '[' characters: "[[I" gives 2, and a non-array descriptor gives 0.
        int i = 0;
        while (desc.charAt(i) == '[')
            i++;
        return i;
    }

    public static boolean isReference(String desc) {
        return desc.startsWith("L") || desc.startsWith("[");
    }

    /**
     * Maps a field descriptor to the class it names: the internal name of an object type, the
     * descriptor itself for an array, and the Java name of a primitive.
     */
    public static String mapJavaDescToClass(String desc) {
        switch (desc.charAt(0)) {
        // Strips the leading 'L' and the trailing ';': "Ljava/lang/String;" gives
        // "java/lang/String".
        case 'L': return desc.substring(1, desc.length() - 1);
        case 'Z': return "boolean";
        case 'B': return "byte";
        case 'C': return "char";
        case 'S': return "short";
        case 'I': return "int";
        case 'J': return "long";
        case 'F': return "float";
        case 'D': return "double";
        // Array descriptors and any unknown tag come back unchanged.
        default: return desc;
        }
    }

    public static String mapJavaDescToWrapperClass(String desc) {
        switch (desc.charAt(0)) {
        case 'Z': return "java/lang/Boolean";
        case 'B': return "java/lang/Byte";
        case 'C': return "java/lang/Character";
        case 'S': return "java/lang/Short";
        case 'I': return "java/lang/Integer";
        case 'J': return "java/lang/Long";
        case 'F': return "java/lang/Float";
        case 'D': return "java/lang/Double";
        default: return mapJavaDescToClass(desc);
        }
    }

    /**
     * Returns the one-byte load instruction (xload_0 to xload_3) of a value of the descriptor's
     * type from the given local slot.
     */
    public static byte mapJavaDescToLoadOp(String desc, int slot) {
        // Only slots 0 to 3 have one-byte load forms. Other slots fail the assertion.
        jviAssert(slot >= 0 && slot <= 3);
        switch (desc.charAt(0)) {
        case 'J': return (byte) (LLOAD_0 + slot);
        case 'F': return (byte) (FLOAD_0 + slot);
        case 'D': return (byte) (DLOAD_0 + slot);
        case 'L':
        case '[': return (byte) (ALOAD_0 + slot);
        default: return (byte) (ILOAD_0 + slot);
        }
    }

    public static byte mapJavaDescToReturnOp(String desc) {
        switch (desc.charAt(0)) {
        case 'V': return RETURN;
        case 'J': return LRETURN;
        case 'F': return FRETURN;
        case 'D': return DRETURN;
        case 'L':
        case '[': return ARETURN;
        // boolean, byte, char, short and int all return through ireturn.
        default: return IRETURN;
        }
    }

    /**
     * In every constructor of c, makes the invokespecial of an old_super constructor call the
     * constructor of the same descriptor in new_super.
     */
    public static void fixup_init(final ClassFile c, final String old_super, final String new_super) {
        for (int i = 0; i < c.methods.size(); i++) {
            Method m = c.methods.methodAt(i);
            final AttCode att = m.getCode();
            // Skips non-constructors and methods without a Code attribute.
            if (!m.getName().equals("<init>") || att == null)
                continue;
            new CodeParser(att.code) {
                protected void parse(int pc, byte opcode, int size, int operand1, int operand2) {
                    if (opcode != INVOKESPECIAL)
                        return;
                    // operand1 is used as the constant-pool index of the invokespecial.
                    ConMethod cm = (ConMethod) c.pool.get(operand1);
                    if (cm.getName().equals("<init>") && cm.clazz.getName().equals(old_super)) {
                        ConMethod nm = c.pool.findMethod(new_super, "<init>", cm.getType());
                        // Overwrites the two index bytes after the opcode in place. The code
                        // length is unchanged, so no branch offsets move.
                        shortToBytes(att.code, pc + 1, (short) nm.index);
                    }
                }
            }.parseAll();
        }
    }

    // Big-endian operands

    public static short bytesToShort(byte[] b, int i) {
        // Masking with 0xff stops sign extension: bytes 0x01, 0xFF give 0x01FF = 511.
        return (short) (((b[i] & 0xff) << 8) | (b[i + 1] & 0xff));
    }

    public static int bytesToUnsignedShort(byte[] b, int i) {
        // Bytes 0xFF, 0xFE are -2 as a short and 65534 here.
        return bytesToShort(b, i) & 0xffff;
    }

    public static int bytesToInt(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16)
                | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    public static void shortToBytes(byte[] b, int i, short v) {
        // High byte first, the big-endian order of the class-file format.
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    public static void intToBytes(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 24);
        b[i + 1] = (byte) (v >> 16);
        b[i + 2] = (byte) (v >> 8);
        b[i + 3] = (byte) v;
    }

    /** The size of a whole tableswitch instruction at pc. */
    public static int tableswitchSize(byte[] code, int pc) {
        // Padding aligns the 4-byte operands to a multiple of 4 from the code start. For pc = 5,
        // pad = 2 and the operands start at 8.
        int pad = 3 - pc % 4;
        int low = bytesToInt(code, pc + pad + 5);
        int high = bytesToInt(code, pc + pad + 9);
        // Opcode, padding, 12 bytes of default, low and high, then 4 bytes per offset. With pc =
        // 5, low = 0 and high = 2 this gives 1 + 2 + 12 + 12 = 27.
        return 1 + pad + 12 + 4 * (high - low + 1);
    }

    /** The size of a whole lookupswitch instruction at pc. */
    public static int lookupswitchSize(byte[] code, int pc) {
        int pad = 3 - pc % 4;
        int npairs = bytesToInt(code, pc + pad + 5);
        // Opcode, padding, 8 bytes of default and npairs, then 8 bytes per match-offset pair. With
        // pc = 0 and npairs = 2 this gives 1 + 3 + 8 + 16 = 28.
        return 1 + pad + 8 + 8 * npairs;
    }
}
