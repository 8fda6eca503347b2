package com.bralevo;

import com.bralevo.jfv.GenerateJavaFromSfj;

/**
 * Command-line entry point that hands all arguments unchanged to GenerateJavaFromSfj.
 */
public class Sfj2Java {

	// -------------------------------------------------------------------------
	// main
	// -------------------------------------------------------------------------

	public static void main(String[] args) {
		GenerateJavaFromSfj.main(args);
	}
}
