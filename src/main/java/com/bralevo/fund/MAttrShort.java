/*
 * Exposes a short-valued attribute with a signed or unsigned domain chosen by its type code. It
 * builds comparison predicates from short constants. Text goes through the policy's int converters
 * and a narrowing cast, and objects go through its short converters.
 */
package com.bralevo.fund;

class MAttrShort extends MAttr implements AttrShort {

    public MAttrShort(Session s, String name) {
        super(s, name);
        ac_type = 37;
    }

    /**
     * Only code 37 gives the first domain; any other code, including the 36 set by
     * asUnsignedShort, gives the second.
     */
    String theDomain() {
        return (ac_type == 37 ? "o_2b" : "o_u2b");
    }

    /**
     * Operator codes match the long attribute: 0 eq, 1 ne, 2 lt, 3 le, 4 gt, 5 ge.
     */
    public Predicate eq(short x) {
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(short x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(short x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(short x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(short x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(short x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    /**
     * Reads the short field that the comparison methods stored in the temp.
     */
    BufDesc sessionize(MSession s, XAttrTemp temp) {
        return BufDesc.new2b(s, temp.s);
    }

    public AttrShort asUnsignedShort() { 
        ac_type = 36;
        return this;
    } 

    /**
     * The short is widened to int so the int converter can format it.
     */
    public String getAscii(Handle h) {
        short value = h.get(this);
        return h.session().policy().convertIntToAscii(value);
    }

    /**
     * Parses as an int and narrows with a cast, so values outside the short range wrap; for
     * example 40000 is stored as -25536.
     */
    public void putAscii(Handle h, String asciiStr) {
        int value = h.session().policy().convertAsciiToInt(asciiStr);
        h.put(this, (short)value);
    }

    public Object getObject(Handle h) {
        short value = h.get(this);
        return h.session().policy().convertShortToObject(value);
    }

    public void putObject(Handle h, Object obj) {
        short value = h.session().policy().convertObjectToShort(obj);
        h.put(this, value);
    }
}
