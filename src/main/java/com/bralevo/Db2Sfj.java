/*
 * Command-line entry point that passes its arguments unchanged to GenerateSfjFromDb.main and does
 * nothing else.
 */
package com.bralevo;

import com.bralevo.jfv.GenerateSfjFromDb;

public class Db2Sfj {

	// -------------------------------------------------------------------------
	// main
	// -------------------------------------------------------------------------

	public static void main(String[] args) {
		GenerateSfjFromDb.main(args);
	}
}
