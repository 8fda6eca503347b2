/*
 * Describes a single int attribute whose kind is held in ac_type. The constructor sets 39, and
 * asUnsignedInt, asDate and asTime change it to 38, 47 or 48 on the same object and return it for
 * chaining. theDomain maps each of these four codes to a domain string. The comparison methods
 * build MPredTerm terms with the int operand in an XAttrTemp, and values pass through the session
 * policy's int conversions.
 */
package com.bralevo.fund;

class MAttrInt extends MAttr implements AttrInt {

    public MAttrInt(Session s, String name) {
        super(s, name);
        ac_type = 39;
    }

    String theDomain() {
        switch (ac_type) {
        case 38:
            return "o_u4b";
        case 39:
            return "o_4b";
        case 47:
            return "o_date";
        case 48:
            return "o_time";
        default:
            // Any ac_type outside the four codes above throws RuntimeException with no message.
            throw new RuntimeException();
        }
    }

    /**
     * The codes match MAttrHandle: eq 0, ne 1, lt 2, le 3, gt 4 and ge 5.
     */
    public Predicate eq(int x) {
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(int x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(int x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(int x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(int x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(int x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // Reads the int slot at.i of the XAttrTemp rather than its object slot o.
        return BufDesc.new4b(s, at.i);
    }

    public String getAscii(Handle h) {
        int i = h.get(this);
        return h.session().policy().convertIntToAscii(i);
    }

    public void putAscii(Handle h, String as) {
        int i = h.session().policy().convertAsciiToInt(as);
        h.put(this, i);
    }

    public Object getObject(Handle h) {
        int i = h.get(this);
        return h.session().policy().convertIntToObject(i);
    }

    public void putObject(Handle h, Object obj) {
        int i = h.session().policy().convertObjectToInt(obj);
        h.put(this, i);
    }

    /**
     * This changes this object's ac_type and does not restore it. Any later theDomain call or term
     * built from this attribute uses the new kind.
     */
    public AttrInt asUnsignedInt() {
        ac_type = 38;
        return this;
    }

    public AttrInt asDate() {
        ac_type = 47;
        return this;
    }

    public AttrInt asTime() {
        ac_type = 48;
        return this;
    }

}
