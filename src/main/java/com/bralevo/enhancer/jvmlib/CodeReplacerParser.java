/*
 * Adapts CodeParser to CodeReplacer: each decoded instruction goes to rep's abstract replace, and
 * its result, null or not, is passed on to rep.replace(pc, bytes).
 */
package com.bralevo.enhancer.jvmlib;

/**
 * Calls through to CodeReplacer callback.
 */
class CodeReplacerParser extends CodeParser {

	CodeReplacer rep;

	CodeReplacerParser(CodeReplacer rep) {
		super(rep.code);
		this.rep = rep;
	}

	protected void parse(int pc, byte opcode, int opcode_size, int operand1, int operand2) {
		byte[] replacement = rep.replace(pc, opcode, opcode_size, operand1, operand2);
		rep.replace(pc, replacement);
	}

}
