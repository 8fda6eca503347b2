/*
 * Describes a single link attribute that holds one Handle. Each comparison method builds an
 * MPredTerm query term from an attribute, an operator code and the operand wrapped in an
 * XAttrTemp. The ascii and object accessors read or write the linked Handle through the session
 * policy's conversions.
 */
package com.bralevo.fund;

class MAttrHandle extends MAttrTraversable implements AttrHandle {

    public MAttrHandle(Session s, String name) {
        super(s, name);
        ac_type = 43;
    }

    String theDomain() {
        return "";
    }

    /**
     * The operator codes are eq 0, ne 1, lt 2, le 3, gt 4 and ge 5. Each operand is cast to
     * MHandle, so any other Handle implementation throws ClassCastException.
     */
    public Predicate eq(Handle x) {
        return new MPredTerm(this, 0, new XAttrTemp(this, (MHandle) x));
    }

    public Predicate ne(Handle x) {
        return new MPredTerm(this, 1, new XAttrTemp(this, (MHandle) x));
    }

    public Predicate ge(Handle x) {
        return new MPredTerm(this, 5, new XAttrTemp(this, (MHandle) x));
    }

    public Predicate gt(Handle x) {
        return new MPredTerm(this, 4, new XAttrTemp(this, (MHandle) x));
    }

    public Predicate le(Handle x) {
        return new MPredTerm(this, 3, new XAttrTemp(this, (MHandle) x));
    }

    public Predicate lt(Handle x) {
        return new MPredTerm(this, 2, new XAttrTemp(this, (MHandle) x));
    }

    /**
     * Builds a separate MAttrHandle with the same session and name and sets its ac_type to 33, so
     * this attribute keeps its ac_type of 43. The class name goes in as an XAttrTemp of an
     * MAttrString under code 8.
     */
    public Predicate isa(String className) {
        MAttrString attrString = new MAttrString(a_s, className);
        MAttrHandle h = new MAttrHandle(a_s, a_name);
        h.ac_type = 33;
        return new MPredTerm(h, 8, new XAttrTemp(attrString, className));
    }

    /**
     * Builds the term the same way as isa, but under code 9.
     */
    public Predicate notIsa(String className) {
        MAttrString attrString = new MAttrString(a_s, className);
        MAttrHandle h = new MAttrHandle(a_s, a_name);
        h.ac_type = 33;
        return new MPredTerm(h, 9, new XAttrTemp(attrString, className));
    }


    /**
     * at.o must hold an MHandle, which is the form the comparison methods store.
     */
    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.newLink(s, (MHandle) at.o);
    }

    public String getAscii(Handle h) {
        Handle mh = h.get(this);
        return h.session().policy().convertHandleToAscii(mh);
    }

    public void putAscii(Handle h, String as) {
        Handle ah = h.session().policy().convertAsciiToHandle(h.session(), as);
        h.put(this, ah);
    }

    public Object getObject(Handle h) {
        Handle mh = h.get(this);
        return h.session().policy().convertHandleToObject(mh);
    }

    public void putObject(Handle h, Object obj) {
        Handle ah = h.session().policy().convertObjectToHandle(obj);
        h.put(this, ah);
    }


}
