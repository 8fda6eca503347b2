package com.bralevo.enhancer.jvmlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ConIMethod represents a constant pool interface method reference.
 */
public class ConIMethod extends ConFieldOrMethod {

	ConIMethod(int index, int class_index, int name_and_type_index) {
		super(index, class_index, name_and_type_index);
	}

	ConIMethod(int index, ConClass clazz, ConNameAndType name_and_type) {
		super(index, clazz, name_and_type);
	}

	public static Constant read(int index, DataInputStream in) throws IOException {
		int class_index = in.readUnsignedShort();
		int name_and_type_index = in.readUnsignedShort();
		return new ConIMethod(index, class_index, name_and_type_index);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(IMETHOD);
		super.write(out);
	}

	String makeKey() {
		return makeKey(
				clazz.name.toString(),
				name_and_type.name.toString(),
				name_and_type.type.toString());
	}

	static String makeKey(String class_name, String name, String type) {
		return "IMethod " + class_name + " " + name + " " + type;
	}

	/**
	 * The number of words needed for all the args.
	 */
	public int argsWidth() {
		// Example: for "(IJ[Ljava/lang/String;)V" the width is 1 + 1 + 2 + 1 = 5.
		String desc = name_and_type.type.toString();
		int width = 1; // 1 for this = interface parameter
		// The first char is '(' so skip it.
		for (int i = 1; ; i++) {
			switch (desc.charAt(i)) {
			case 'B': // byte
			case 'C': // char
			case 'S': // short
			case 'I': // int
			case 'F': // float
			case 'Z': // boolean
				width += 1;
				break;
			case 'J': // long
			case 'D': // double
				width += 2;
				break;
			case '[': // array
				width += 1;
				// i is left on the element type; the L case then skips to its ';' and the loop's
				// i++ moves past it.
				for (; desc.charAt(i) == '['; i++);
				if (desc.charAt(i) == 'L') {
					for (; desc.charAt(i) != ';'; i++);
				}
				break;
			case 'L':
				width += 1;
				for (; desc.charAt(i) != ';'; i++);
				break;
			case ')': // end of args
				return width;
			// A descriptor with no ')' runs past the end and throws
			// StringIndexOutOfBoundsException.
			default: // bad type
				throw new RuntimeException(desc + " " + "i=" + i + " " + desc.charAt(i));
			}
		}
	}

}
