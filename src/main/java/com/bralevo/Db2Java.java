/*
 * Command-line entry point that passes its arguments unchanged to GenerateJavaFromDb.main and does
 * nothing else.
 */
package com.bralevo;

import com.bralevo.jfv.GenerateJavaFromDb;

public class Db2Java {

	// -------------------------------------------------------------------------
	// main
	// -------------------------------------------------------------------------

	public static void main(String[] args) {
		GenerateJavaFromDb.main(args);
	}
}
