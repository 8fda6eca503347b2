/*
 * Base for typed attribute descriptors: each holds a name, the owning Session and a packed ac_type
 * code. Subclasses supply the domain string, the buffer conversion and object get/put. ac_type
 * packs an element type in the low five bits, representation flags in bits 5 to 9 and a path flag
 * in bit 10. The ASCII accessors here report error 9610 through the session until a subclass
 * overrides them.
 */
package com.bralevo.fund;

import java.util.Hashtable;

abstract class MAttr extends Root {

    static final int 
	Tunspec = 0x0,
	Tchar = 0x1, Tu1b = 0x2, T1b = 0x3, Tu2b = 0x4, T2b = 0x5,
	Tu4b = 0x6, T4b = 0x7, Tfloat = 0x8, Tdouble = 0x9, 
	Tstptr = 0xa, Tobject = 0xb, Tbcd = 0xc, T8b = 0xd, Tu8b = 0xe,
	Tdate = 0xf, Ttime = 0x10, Ttimestamp = 0x11, Tinterval = 0x12,
	Tbool = 0x13,
	Tmask = 0x1f,
    // attribute "representation" types
        Rsingle = 0x1 << 5, Rarray = 0x1 << 6, Rvstr = 0x1 << 7,
	Rlist = 0x1 << 8,  Rzero = 0x1 << 9,
	Rmask = 0x3E0;
    // other attribute flags, currently only "pathattr"
    static final int
	Pathattr = 0x1 << 10,
	Pmask = 0x400;

    String a_name;
    Session a_s;
    String a_auxinfo = "";
    int ac_epoch;
    int ac_scheme;
    long ac_cls;
    int ac_type;
    int ac_offset;
    int ac_repfactor;
    int ac_attrindex;

    public MAttr(Session s, String name) {
	// Both argument checks run before any field is assigned.
	if (s == null)
	    MPolicyDefault.spurious().vthrow(9601);
	if (name == null)
	    throw new NullPointerException();
	a_name = name;
	a_s = s;
    }

    final String theName() {
	return a_name;
    }

    public String name() {
	return a_name;
    }

    int theRepfactor() {
	return 1;
    }

    abstract String theDomain();

    public void setInfo(String s) {
	a_auxinfo = s;
    }

    String theAuxinfo() {
	return a_auxinfo;
    }

    // strips both the representation bits and the path flag
    int theType() {
	// Example: a single boolean attribute has ac_type 0x2 + 0x20 = 0x22, or 0x422 with the path
	// flag; both reduce to 0x2.
	return ~(Rmask | Pmask) & ac_type;
    }

    public boolean isPathAttr() {
	return (Pmask & ac_type) == Pathattr;
    }

    public String toString(Hashtable ht) {
	return "{ " + getClass().getName() + " " + a_name + " type: " +
	    theType() + " }";
    }

    abstract BufDesc sessionize(MSession s, XAttrTemp at);

    String get$String(MHandle h) {
	a_s._vthrow(9610);
	return "";		// just to satisfy compiler
    }

    public String getAscii(Handle h) {
	a_s._vthrow(9610);
	return "";		// just to satisfy compiler
    }

    public void putAscii(Handle h, String s) {
	a_s._vthrow(9610);
    }

    public abstract Object getObject(Handle h);
    public abstract void putObject(Handle h, Object o);

    public Object clone() {
	Object z = null;
	try {
	    z = super.clone();
	} catch (CloneNotSupportedException ex) {
	    // A CloneNotSupportedException is handed to the session's _vthrowBomb as text; if that
	    // call returns, null is returned.
	    a_s._vthrowBomb(ex.toString());
	}
	return z;
    }
}
