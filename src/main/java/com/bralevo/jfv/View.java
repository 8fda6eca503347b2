package com.bralevo.jfv;

/**
 * This class represents a single attribute in a single view of a class
 */

class View  {
	String attrName;
	String attrType;
	int repCount;
	
	/**
	 * Defaults use "," for both strings and a zero count rather than null.
	 */
	View() {
		attrName = ",";
		attrType = ",";
		repCount = 0;
	}
	/**
	 * repCount is stored as given with no range check.
	 */
	View( String aName, String aType, int aCount) {
		attrName = aName;
		attrType = aType;
		repCount = aCount;
	}
}
