package com.bralevo.enhancer.jvmlib;

/**
 * A CodeParser is used to parse a Java method body and produce callbacks
 * for every complete instruction. CodeParser is abstract and the user
 * subclasses it to make a useful CodeParser.
 */
public abstract class CodeParser implements Opcodes {

	protected byte[] code;

	public CodeParser(byte[] code) {
		this.code = code;
	}

	/**
	 * Parse the code from the start to the end producing a callback
	 * for each instruction. This throws out-of-bounds exceptions if
	 * the code is malformed.
	 */
	public void parseAll() {
		// Parsing always handles at least the first instruction, so an empty code array throws
		// rather than doing nothing. The loop stops once pc reaches or passes the end of the
		// array.
		int pc = 0, code_length = code.length;
		do {
			pc = _parse(pc);
		} while (pc < code_length);
	}

	/**
	 * Parse the instruction starting at index pc. This produces
	 * a callback.
	 */
	public void parse(int pc) {
		_parse(pc);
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
	 * which case it's the second.
	 */
	protected abstract void parse(int pc, byte opcode,
			int opcode_size, int operand1, int operand2);


	/**
	 * Parse the instruction at pc into a callback. Return the index
	 * of the next instruction.
	 */
	private int _parse(int pc) {
		// Unknown or one-byte opcodes fall through to the default branch, which sets opcode_size
		// to 1. A wide prefix followed by an opcode not listed below leaves opcode_size at -1, and
		// the returned pc then moves backwards.
		int operand1 = -1, operand2 = -1, opcode_size = -1;

		byte opcode = code[pc];

		switch (opcode) {
		case (byte) 132: // iinc
			// The local slot index is masked to unsigned (0..255), but the increment stays signed,
			// so a byte of 0xFF gives -1.
			operand1 = code[pc + 1] & 0xff;
			operand2 = code[pc + 2];
			opcode_size = 3;
			break;

		case (byte) 153: // ifeq
		case (byte) 154: // ifne
		case (byte) 155: // iflt
		case (byte) 156: // ifge
		case (byte) 157: // ifgt
		case (byte) 158: // ifle
		case (byte) 159: // if_icmpeq
		case (byte) 160: // if_icmpne
		case (byte) 161: // if_icmplt
		case (byte) 162: // if_icmpge
		case (byte) 163: // if_icmpgt
		case (byte) 164: // if_icmple
		case (byte) 165: // if_acmpeq
		case (byte) 166: // if_acmpne
		case (byte) 167: // goto
		case (byte) 168: // jsr
		case (byte) 198: // ifnull
		case (byte) 199: // ifnonnull
		case 17: // sipush
			// Branch offsets and sipush values are signed 16-bit, so an offset can be negative and
			// jump backwards.
			operand1 = Util.bytesToShort(code, pc + 1);
			opcode_size = 3;
			break;

		case (byte) 169: // ret
		case (byte) 188: // newarray
		case 18: // ldc
		case 25: // aload
		case 24: // dload
		case 23: // fload
		case 22: // lload
		case 21: // iload
		case (byte) 58: // astore
		case (byte) 57: // dstore
		case (byte) 56: // fstore
		case (byte) 55: // lstore
		case (byte) 54: // istore
			operand1 = code[pc + 1] & 0xff;
			opcode_size = 2;
			break;

		case (byte) 170: // tableswitch
			// Switch sizes include the padding that aligns operands to 4 bytes, so the size
			// depends on pc as well as the table.
			opcode_size = Util.tableswitchSize(code, pc);
			break;

		case (byte) 171: // lookupswitch
			opcode_size = Util.lookupswitchSize(code, pc);
			break;

		case (byte) 178: // getstatic
		case (byte) 179: // putstatic
		case (byte) 180: // getfield
		case (byte) 181: // putfield
		case (byte) 182: // invokevirtual
		case (byte) 183: // invokespecial
		case (byte) 184: // invokestatic
		case (byte) 187: // new
		case (byte) 189: // anewarray
		case (byte) 192: // checkcast
		case (byte) 193: // instanceof
		case 19: // ldc_w
		case 20: // ldc2_w
			operand1 = Util.bytesToUnsignedShort(code, pc + 1);
			opcode_size = 3;
			break;

		case (byte) 185: // invokeinterface
			operand1 = Util.bytesToUnsignedShort(code, pc + 1);
			// The count and zero bytes after the index are skipped and not reported, but they are
			// counted in the size.
			opcode_size = 5;
			break;

		case (byte) 196: // wide
			// The callback receives the widened opcode rather than wide itself. opcode_size still
			// counts the wide prefix byte, so pc + opcode_size points past the whole instruction.
			opcode = code[pc + 1];
			switch (opcode) {
			case (byte) 132: // iinc
				operand1 = Util.bytesToUnsignedShort(code, pc + 2);
				operand2 = Util.bytesToShort(code, pc + 4);
				opcode_size = 6;
				break;
			case (byte) 169: // ret
				operand1 = Util.bytesToShort(code, pc + 2);
				opcode_size = 4;
				break;
			case 25: // aload
			case 24: // dload
			case 23: // fload
			case 22: // lload
			case 21: // iload
			case 58: // astore
			case 57: // dstore
			case 56: // fstore
			case 55: // lstore
			case 54: // istore
				operand1 = Util.bytesToUnsignedShort(code, pc + 2);
				opcode_size = 4;
				break;
			default:
				break;
			}
			break;

		case (byte) 197: // multianewarray
			operand1 = Util.bytesToUnsignedShort(code, pc + 1);
			operand2 = code[pc + 3] & 0xff;
			opcode_size = 4;
			break;

		case (byte) 200: // goto_w
		case (byte) 201: // jsr_w
			operand1 = Util.bytesToInt(code, pc + 1);
			opcode_size = 5;
			break;

		case (byte) 16: // bipush
			// bipush keeps its sign, so 0x80 gives -128, unlike the unsigned slot bytes above.
			operand1 = code[pc + 1];
			opcode_size = 2;
			break;

		default:
			// The local variable slot of the short load/store forms.
			switch (opcode) {
			case (byte) 26: // iload_0
			case (byte) 30: // lload_0
			case (byte) 34: // fload_0
			case (byte) 38: // dload_0
			case (byte) 42: // aload_0
			case (byte) 59: // istore_0
			case (byte) 63: // lstore_0
			case (byte) 67: // fstore_0
			case (byte) 71: // dstore_0
			case (byte) 75: // astore_0
				// Implicit-slot forms report their slot in operand1, so callers see iload_2 as
				// iload with operand1 2.
				operand1 = 0;
				break;

			case (byte) 27: // iload_1
			case (byte) 31: // lload_1
			case (byte) 35: // fload_1
			case (byte) 39: // dload_1
			case (byte) 43: // aload_1
			case (byte) 60: // istore_1
			case (byte) 64: // lstore_1
			case (byte) 68: // fstore_1
			case (byte) 72: // dstore_1
			case (byte) 76: // astore_1
				operand1 = 1;
				break;

			case (byte) 28: // iload_2
			case (byte) 32: // lload_2
			case (byte) 36: // fload_2
			case (byte) 40: // dload_2
			case (byte) 44: // aload_2
			case (byte) 61: // istore_2
			case (byte) 65: // lstore_2
			case (byte) 69: // fstore_2
			case (byte) 73: // dstore_2
			case (byte) 77: // astore_2
				operand1 = 2;
				break;

			case (byte) 29: // iload_3
			case (byte) 33: // lload_3
			case (byte) 37: // fload_3
			case (byte) 41: // dload_3
			case (byte) 45: // aload_3
			case (byte) 62: // istore_3
			case (byte) 66: // lstore_3
			case (byte) 70: // fstore_3
			case (byte) 74: // dstore_3
			case (byte) 78: // astore_3
				operand1 = 3;
				break;
			}

			// Change iload_1 iload_2 iload_3 etc into iload. Same for others.

			switch(opcode) {
			case (byte) 26: // iload_0
			case (byte) 27: // iload_1
			case (byte) 28: // iload_2
			case (byte) 29: // iload_3
				opcode = (byte) 21; // iload
				break;

			case (byte) 30: // lload_0
			case (byte) 31: // lload_1
			case (byte) 32: // lload_2
			case (byte) 33: // lload_3
				opcode = 22; // lload
				break;

			case (byte) 34: // fload_0
			case (byte) 35: // fload_1
			case (byte) 36: // fload_2
			case (byte) 37: // fload_3
				opcode = (byte) 23; // fload
				break;

			case (byte) 38: // dload_0
			case (byte) 39: // dload_1
			case (byte) 40: // dload_2
			case (byte) 41: // dload_3
				opcode = (byte) 24; // dload
				break;

			case (byte) 42: // aload_0
			case (byte) 43: // aload_1
			case (byte) 44: // aload_2
			case (byte) 45: // aload_3
				opcode = (byte) 25; // aload
				break;

			case (byte) 59: // istore_0
			case (byte) 60: // istore_1
			case (byte) 61: // istore_2
			case (byte) 62: // istore_3
				opcode = (byte) 54; // istore
				break;

			case (byte) 63: // lstore_0
			case (byte) 64: // lstore_1
			case (byte) 65: // lstore_2
			case (byte) 66: // lstore_3
				opcode = (byte) 55; // lstore
				break;

			case (byte) 67: // fstore_0
			case (byte) 68: // fstore_1
			case (byte) 69: // fstore_2
			case (byte) 70: // fstore_3
				opcode = (byte) 56; // fstore
				break;

			case (byte) 71: // dstore_0
			case (byte) 72: // dstore_1
			case (byte) 73: // dstore_2
			case (byte) 74: // dstore_3
				opcode = (byte) 57; // dstore
				break;

			case (byte) 75: // astore_0
			case (byte) 76: // astore_1
			case (byte) 77: // astore_2
			case (byte) 78: // astore_3
				opcode = (byte) 58; // astore
				break;
			}

			opcode_size = 1;
			break;
		}
		// The callback runs before pc is advanced. A subclass that changes bytes here does not
		// change the size already computed.
		parse(pc, opcode, opcode_size, operand1, operand2);
		return pc + opcode_size;
	}

}
