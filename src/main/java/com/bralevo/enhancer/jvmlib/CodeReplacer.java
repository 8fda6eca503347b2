package com.bralevo.enhancer.jvmlib;

/**
 * A CodeReplacer is used to parse a method body and replace certain
 * instructions. The CodeReplacer provides a callback that replaces
 * the instruction with a new one.<P>
 *
 * You use it by subclassing it and overriding replace() then call
 * replaceAll() which calls replace() repeatedly until the entire method
 * has been scanned.
 */
public abstract class CodeReplacer extends CodeModifier {

	/**
	 * Sets the method to replace instructions in.
	 */
	protected CodeReplacer(AttCode att_code) {
		super(att_code);
	}

	/**
	 * Produce a callback for every instruction in the method and you
	 * can replace the bytes in that instruction with something else
	 * by returning a new array of byte codes.
	 */
	public void replaceAll() {
		// Every instruction is visited first, and the replacements are applied by generate() only
		// after the whole scan, so the pc values passed to replace() are offsets in the unchanged
		// code.
		CodeReplacerParser parser = new CodeReplacerParser(this);
		parser.parseAll();
		generate();
	}

	/**
	 * This function is the callback - you have to override it.<P>
	 *
	 * pc is the index of the instruction in the array of code.<BR>
	 * opcode is the byte code.<BR>
	 * opcode_size is the number of bytes used for the opcode and
	 * its operands. Add opcode_size to pc to get the index of the
	 * start of next instruction.<BR>
	 * operand1 is -1 unless the opcode has one or more operands in
	 * which case it's the first (or only) operand.<BR>
	 * operand2 is -1 unless the opcode has two operands in
	 * which case it's the second.<P>
	 *
	 * Return null to not replace anything or return a new array
	 * of bytes which replaces the instruction.
	 */
	protected abstract byte[] replace(int pc, byte opcode,
			int opcode_size, int operand1, int operand2);

}
