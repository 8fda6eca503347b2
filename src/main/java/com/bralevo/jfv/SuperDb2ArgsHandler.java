/*
 * Turns command-line switches into settings: findSwitches fills the database name, a table of
 * class names and the no-super flag, checkSettings then insists on a database name, and printOut
 * echoes the result through verbose output. findSwitches must run first, since it creates the
 * class table that printOut reads.
 */
package com.bralevo.jfv;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Check user-supplied switches for SuperDb2
 */

class SuperDb2ArgsHandler {
	String dbName;
	Hashtable classList;
	boolean noSuper;
	SuperDb2Usage myUsage;
	static final int DATABASE_USE =1, CLASS_USE=2, DATABASE_MISSING=3;

	SuperDb2ArgsHandler( ) {
		noSuper=false;
	}

	/**
	 * Scans args left to right, and unrecognised arguments are skipped. After -class, every
	 * following argument up to the next one starting with '-' becomes a class name, stored as both
	 * key and value, so repeats collapse to one entry.
	 */
	void findSwitches ( String args[] ) {
		int i=0;
		classList = new Hashtable();

		while( i < args.length ) {
			String arg = args[i++];
			if( arg.equals("-verbose") ) {
				MsgHandler.verbose = true;
				continue;
			} else if( arg.equals("-nosuper") ) {
				noSuper=true;
				continue;
			} else if( arg.equals("-usage") || arg.equals("-use") || arg.equals("-help") ) {
				myUsage.fullInfo();
				System.exit(0);
				continue;
			} else if( arg.equals("-d") ) {
				if( (i< args.length ) ) {
					dbName = args[i++];
					continue;
				}
				else cmdUsage(DATABASE_USE);
				continue;
			} else if( arg.equals("-class") ) {
				if( (i< args.length) ) {
					/* found the class switch, so read in the class list */
					while( i < args.length && !args[i].startsWith("-") )
						classList.put(args[i],args[i++]);
				} else cmdUsage(CLASS_USE);
			}
		}
	}

	void checkSettings() {
		if( dbName == null ) cmdUsage(DATABASE_MISSING);
	}

	void printOut() {
		MsgHandler.vprintln("\n\tDatabase: "+dbName);
		if( classList.isEmpty() )
			MsgHandler.vprintln("\tGenerating Java Source for: all C++/Smalltalk Classes");

		else {
			MsgHandler.vprintln("\tGenerating Java Source for: ");
			Enumeration e = classList.elements();
			while( e.hasMoreElements() )
				MsgHandler.vprintln("\t\t"+e.nextElement());
		}
	}

	/**
	 * Only prints the note for the given code and returns; a code outside the three constants
	 * prints nothing.
	 */
	void cmdUsage( int code) {
		switch( code ) {
		case DATABASE_USE:
			MsgHandler.noteln("\n>> -d must be followed by database name");
			break;
		case CLASS_USE:
			MsgHandler.noteln("\n>> -class must be followed by a list of one or more class names");
			break;
		case DATABASE_MISSING:
			MsgHandler.noteln("\n>> Must specify a database name: -d dbname");
			break;
		}
	}
}
