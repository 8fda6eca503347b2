/*
 * Describes a single byte attribute that can be signed or unsigned. Each comparison method wraps
 * its byte in an XAttrTemp and pairs it with an operator code in an MPredTerm, and sessionize
 * turns that temp into a one-byte BufDesc. The ASCII and Object accessors read or write the value
 * through a Handle and leave all conversion to the policy of that handle's session.
 */
package com.bralevo.fund;

/**
 * Internal implementation to match interface AttrByte
 */
class MAttrByte extends MAttr implements AttrByte {

    public MAttrByte(Session s, String name) {
        super(s, name);
        // Starts with the signed type code; asUnsignedByte later overwrites it, and theDomain
        // reads it.
        ac_type = 35;
    }

    String theDomain() {
        // Any type code other than the signed one, such as 34 after asUnsignedByte, reports the
        // unsigned domain.
        return ac_type == 35 ? "o_1b" : "o_u1b";
    }

    public Predicate eq(byte x) {
        // The operator codes used here are eq 0, ne 1, lt 2, le 3, gt 4 and ge 5, and the same
        // codes are used across the attribute classes.
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(byte x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(byte x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(byte x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(byte x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(byte x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.new1b(s, at.b);
    }

    public AttrByte asUnsignedByte() {
        // Changes this attribute in place and returns it, so every holder of the reference sees
        // the unsigned domain afterwards.
        ac_type = 34;
        return this;
    }

    /**
     * @see com.bralevo.fund.AttrBase#getAscii
     */
    public String getAscii(Handle h) {
        byte b = h.get(this);
        return h.session().policy().convertByteToAscii(b);
    }

    /**
     * @see com.bralevo.fund.AttrBase#putAscii
     */
    public void putAscii(Handle h, String as) {
        byte b = h.session().policy().convertAsciiToByte(as);
        h.put(this, b);
    }

    /**
     * @see com.bralevo.fund.Attr#getObject
     */
    public Object getObject(Handle h) {
        byte i = h.get(this);
        return h.session().policy().convertByteToObject(i);
    }

    /**
     * @see com.bralevo.fund.Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        byte i = h.session().policy().convertObjectToByte(obj);
        h.put(this, i);
    }

}
