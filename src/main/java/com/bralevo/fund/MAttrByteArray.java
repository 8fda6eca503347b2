/*
 * Describes a byte-array attribute that can be signed or unsigned. Comparison methods wrap the
 * array in an XAttrTemp inside an MPredTerm with an operator code, and sessionize packs such a
 * temp into a length-sized BufDesc. Text and Object access go through a Handle, with conversion
 * left to the session's policy.
 */
package com.bralevo.fund;

/**
 * Internal implementation to match interface AttrByteArray.
 */
class MAttrByteArray extends MAttr implements AttrByteArray {

    public MAttrByteArray(Session s, String name) {
        super(s, name);
        // Starts with the signed array type code; asUnsignedByteArray replaces it with 130, which
        // makes theDomain report the unsigned domain.
        ac_type = 131;
    }

    String theDomain() {
        return ac_type == 131 ? "o_1b" : "o_u1b";
    }

    int theRepfactor() {
        // Returns -1, whereas the list form of this attribute returns -2.
        return -1;
    }

    public Predicate eq(byte[] x) {
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(byte[] x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(byte[] x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(byte[] x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(byte[] x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(byte[] x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // The buffer is sized from the array's length before put1bVstr writes the bytes, so the
        // temp must hold a non-null array.
        return new BufDesc(s, at.ba.length).put1bVstr(at.ba);
    }

    public AttrByteArray asUnsignedByteArray() {
        // Mutates this object and returns it rather than creating a separate unsigned attribute.
        ac_type = 130;
        return this;
    }

    /**
     * @see AttrBase#getAscii
     */
    public String getAscii(Handle h) {
        byte[] bs = h.get(this);
        return h.session().policy().convertByteArrayToAscii(bs);
    }

    /**
     * @see AttrBase#putAscii
     */
    public void putAscii(Handle h, String asciiStr) {
        byte[] ba = h.session().policy().convertAsciiToByteArray(asciiStr);
        h.put(this, ba);
    }

    /**
     * @see Attr#getObject
     */
    public Object getObject(Handle h) {
        byte[] bs = h.get(this);
        return h.session().policy().convertByteArrayToObject(bs);
    }

    /**
     * @see Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        byte[] ba = h.session().policy().convertObjectToByteArray(obj);
        h.put(this, ba);
    }

}
