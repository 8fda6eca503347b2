/*
 * Exposes a long-valued attribute whose type code selects one of four domain names. It builds
 * comparison predicates from long constants and converts the stored value to and from text or
 * objects through the session's policy.
 */
package com.bralevo.fund;

class MAttrLong extends MAttr implements AttrLong {

    public MAttrLong(Session s, String name) {
        super(s, name);
        // Default code; asUnsignedLong, asTimestamp and asInterval replace it.
        ac_type = 45;
    }

    /**
     * Any type code other than the four set in this class throws RuntimeException.
     */
    String theDomain() {
        switch (ac_type) {
        case 45:
            return "o_8b";
        case 46:
            return "o_u8b";
        case 49:
            return "o_timestamp";
        case 50:
            return "o_interval";
        }
        throw new RuntimeException();
    }

    /**
     * Each comparison wraps the constant in an XAttrTemp. The integer passed to MPredTerm selects
     * the operator, and the codes are the same as in the short attribute class.
     */
    public Predicate eq(long x) {
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(long x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(long x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(long x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(long x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(long x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    /**
     * Reads the long field of the temp that the comparison methods above filled.
     */
    BufDesc sessionize(MSession s, XAttrTemp temp) {
        return BufDesc.new8b(s, temp.l);
    }

    public String getAscii(Handle h) {
        long value = h.get(this);
        return h.session().policy().convertLongToAscii(value);
    }

    public void putAscii(Handle h, String asciiStr) {
        long value = h.session().policy().convertAsciiToLong(asciiStr);
        h.put(this, value);
    }

    public Object getObject(Handle h) {
        long value = h.get(this);
        return h.session().policy().convertLongToObject(value);
    }

    public void putObject(Handle h, Object obj) {
        long value = h.session().policy().convertObjectToLong(obj);
        h.put(this, value);
    }

    /**
     * Mutates this instance's type code and returns it for chaining; theDomain then reports the
     * new domain.
     */
    public AttrLong asUnsignedLong() {
        ac_type = 46;
        return this;
    }

    public AttrLong asTimestamp() {
        ac_type = 49;
        return this;
    }

    public AttrLong asInterval() {
        ac_type = 50;
        return this;
    }
}
