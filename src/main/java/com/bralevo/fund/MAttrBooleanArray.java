/*
 * Describes a variable-length boolean array attribute, with type code 0x2 + 0x80 = 0x82 and
 * repfactor -1. It converts whole arrays to and from text or objects through the session's policy.
 */
package com.bralevo.fund;

class MAttrBooleanArray extends MAttr implements AttrBooleanArray {

    public MAttrBooleanArray(Session s, String name) {
	super(s, name);
	ac_type = Tu1b + Rvstr;
    }

    String theDomain(){return "o_u1b";}

    int theRepfactor() {
	return -1;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
	// The temporary's object field must hold a boolean[]; any other value fails the cast with
	// ClassCastException.
	return BufDesc.newBoolVstr(s, (boolean[])at.o);
    }

    public String getAscii(Handle h) {
        boolean[] bs = h.get(this);
	return h.session().policy().convertBooleanArrayToAscii(bs);
    }

    public void putAscii(Handle h, String asciiStr) {
        boolean[] ba = h.session().policy().convertAsciiToBooleanArray(asciiStr);
	h.put(this, ba);
    }

    public Object getObject(Handle h) {
        boolean[] bs = h.get(this);
	return h.session().policy().convertBooleanArrayToObject(bs);
    }

    public void putObject(Handle h, Object obj) {
        boolean[] ba = h.session().policy().convertObjectToBooleanArray(obj);
	h.put(this, ba);
    }
}
