/*
 * Describes a single unsigned one-byte attribute holding a boolean, with type code 0x2 + 0x20 =
 * 0x22. It converts values to and from text and objects through the session's policy.
 */
package com.bralevo.fund;

class MAttrBoolean extends MAttr implements AttrBoolean {

    public MAttrBoolean(Session s, String name) {
	super(s, name);
	ac_type = Tu1b + Rsingle;
    }

    String theDomain(){return "o_u1b";}

    public Predicate eq(boolean x) {

	// The boolean is stored in the temporary as byte 1 or 0; sessionize later reads that byte back
	// through at.b.
	return new MPredTerm(this, 0, new XAttrTemp(this, (byte)(x ? 1 : 0)));
    }

    public Predicate ne(boolean x) {

	return new MPredTerm(this, 1, new XAttrTemp(this, (byte)(x ? 1 : 0)));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
	return BufDesc.newBool(s, at.b);
    }

    public String getAscii(Handle h) {
        boolean b = h.get(this);
	return h.session().policy().convertBooleanToAscii(b);
    }

    public void putAscii(Handle h, String as) {
        boolean b = h.session().policy().convertAsciiToBoolean(as);
	h.put(this, b);
    }

    public Object getObject(Handle h) {
        boolean b = h.get(this);
	return h.session().policy().convertBooleanToObject(b);
    }

    public void putObject(Handle h, Object obj) {
        boolean b = h.session().policy().convertObjectToBoolean(obj);
	h.put(this, b);
    }
}
