/*
 * Collects a database name and arrays of attribute, superclass and method builders through chained
 * calls, then passes them all to the session's hidden _defineClass when defineClass is called; any
 * array that was never set is passed as null.
 */
package com.bralevo.fund;

import java.util.Arrays;
import java.util.Collections;

class GClassBuilder extends Root implements ClassBuilder {
	//------------------------------------------------------------------------
	/** state **/
	Session			cb_session;
	String			cb_dbname;
	AttrBuilder[]	cb_attrs;	// list of attribute builders
	SuperBuilder[]	cb_supers;	// list of superclass builders
	MethBuilder[]	cb_meths;	// list of method builders
	
	public 
	GClassBuilder(GSessionWithDatabase b) {
		cb_session = b.getSession();
		cb_dbname = b.getDbname();
		cb_attrs = null;
		cb_supers = null;
		cb_meths = null;
	}
    
	public 
	GClassBuilder(Session s) {
		cb_session = s;
		cb_dbname = null;
		cb_attrs = null;
		cb_supers = null;
		cb_meths = null;
	}
	//------------------------------------------------------------------------
	/** ClassBuilder interface **/
	public ClassBuilder 
	withDatabase(String n) {
		cb_dbname = n;
		return(this);
	}
    
	/**
	 * Sorts the caller's array in place using GAttrBuilder.compareTo. An attribute order other
	 * than 0 or 1 keeps the given order, and non-GAttrBuilder elements can make the sort throw
	 * ClassCastException.
	 */
	public ClassBuilder 
	withAttrBuilders(AttrBuilder[] l) {
            // 0: alphabetical order, 1: reverse alphabetical order
            if(cb_session.getAttributeOrder() == 0) {
                Arrays.sort(l);
            }
            else if(cb_session.getAttributeOrder() == 1) {
                Arrays.sort(l,Collections.reverseOrder());
            }
            cb_attrs = l;
            return(this);
	}
    
	public ClassBuilder 
	withSuperBuilders(SuperBuilder[] l) {
		cb_supers = l;
		return(this);
	}
    
	public ClassBuilder 
	withMethBuilders(MethBuilder[] l) {
		cb_meths = l;
		return(this);
	}
	/**
	 * With the Session constructor, the database name stays null unless withDatabase was called.
	 */
	public ClassHandle 
	defineClass(String n) {
        return(cb_session.hidden()._defineClass(n, cb_dbname, cb_supers, cb_attrs, cb_meths));
	}
}
