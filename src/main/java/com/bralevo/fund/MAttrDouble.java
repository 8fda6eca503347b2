/*
 * Describes a double attribute. The comparison methods pair an XAttrTemp holding the value with an
 * operator code in an MPredTerm, and sessionize builds a BufDesc from the temp's double field.
 * Reading and writing through a Handle delegate text and Object conversion to the session's
 * policy, both when reading and when writing.
 */
package com.bralevo.fund;

/**
 * Internal implementation of interface AttrDouble
 */
class MAttrDouble extends MAttr implements AttrDouble {

    public MAttrDouble(Session s, String name) {
        super(s, name);
        // Fixed type code; unlike the byte attributes, this class has no unsigned switch and its
        // domain never changes.
        ac_type = 41;
    }

    String theDomain() {
        return "o_double";
    }

    public Predicate eq(double x) {
        // The operator codes passed here follow the same numbering as the other attribute classes:
        // eq 0, ne 1, lt 2, le 3, gt 4 and ge 5.
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(double x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(double x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(double x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(double x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(double x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // Reads the temp's double field, which is the field the double constructor of XAttrTemp is
        // expected to fill.
        return BufDesc.newDouble(s, at.d);
    }

    /**
     * @see com.bralevo.fund.AttrBase#getAscii(Handle)
     */
    public String getAscii(Handle h) {
        // The value is fetched through the handle's double accessor and then formatted by the
        // policy of that handle's session.
        double d = h.get(this);
        return h.session().policy().convertDoubleToAscii(d);
    }

    /**
     * @see com.bralevo.fund.AttrBase#putAscii(Handle,String)
     */
    public void putAscii(Handle h, String as) {
        // Parsing happens before h.put, so if the policy rejects the text, the stored value is
        // left unchanged.
        double d = h.session().policy().convertAsciiToDouble(as);
        h.put(this, d);
    }

    /**
     * @see com.bralevo.fund.Attr#getObject
     */
    public Object getObject(Handle h) {
        double d = h.get(this);
        return h.session().policy().convertDoubleToObject(d);
    }

    /**
     * @see com.bralevo.fund.Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        double d = h.session().policy().convertObjectToDouble(obj);
        h.put(this, d);
    }

}
