/*
 * Describes a float attribute. Comparison methods wrap the value in an XAttrTemp with an operator
 * code inside an MPredTerm, and sessionize builds a BufDesc from the temp's float field. Handle
 * reads and writes pass through the session policy for text and Object conversion.
 */
package com.bralevo.fund;

/**
 * Internal implementation of interface AttrFloat
 */
class MAttrFloat extends MAttr implements AttrFloat {

    public MAttrFloat(Session s, String name) {
        super(s, name);
        // Fixed type code; this class offers no signed or unsigned switch, so theDomain always
        // reports the float domain.
        ac_type = 40;
    }

    String theDomain() {
        return "o_float";
    }

    public Predicate eq(float x) {
        // The operator codes follow the shared numbering: eq 0, ne 1, lt 2, le 3, gt 4, ge 5.
        return new MPredTerm(this, 0, new XAttrTemp(this, x));
    }

    public Predicate ne(float x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, x));
    }

    public Predicate ge(float x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, x));
    }

    public Predicate gt(float x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, x));
    }

    public Predicate le(float x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, x));
    }

    public Predicate lt(float x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, x));
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // Uses the temp's float field, which is filled when a float is passed to XAttrTemp.
        return BufDesc.newFloat(s, at.f);
    }

    /**
     * @see com.bralevo.fund.AttrBase#getAscii(Handle)
     */
    public String getAscii(Handle h) {
        float f = h.get(this);
        return h.session().policy().convertFloatToAscii(f);
    }

    /**
     * @see com.bralevo.fund.AttrBase#putAscii(Handle,String)
     */
    public void putAscii(Handle h, String as) {
        // Conversion runs before h.put, so if the policy fails to parse the text, nothing is
        // stored.
        float f = h.session().policy().convertAsciiToFloat(as);
        h.put(this, f);
    }

    /**
     * @see com.bralevo.fund.Attr#getObject
     */
    public Object getObject(Handle h) {
        float f = h.get(this);
        // The boxed form comes from the session's policy, not from plain autoboxing.
        return h.session().policy().convertFloatToObject(f);
    }

    /**
     * @see com.bralevo.fund.Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        float f = h.session().policy().convertObjectToFloat(obj);
        h.put(this, f);
    }

}
