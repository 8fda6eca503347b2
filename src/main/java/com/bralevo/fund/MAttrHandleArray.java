/*
 * Describes an attribute that holds an array of Handles. It builds set-comparison and class-test
 * query terms as MPredTerm objects, each with an operator code and the operand in an XAttrTemp.
 * Values are read and written as Handle[] through the session policy's ascii and object
 * conversions, and sessionize turns a stored Handle[] into a link BufDesc for queries.
 */
package com.bralevo.fund;

class MAttrHandleArray extends MAttrTraversable implements AttrHandleArray {

    public MAttrHandleArray(Session s, String name) {
        super(s, name);
        ac_type = 139;
    }

    /**
     * The set comparisons use codes 10 through 17 in pairs of a test and its negation: intersects
     * 10/11, supersetOf 12/13, subsetOf 14/15 and equivalentSetOf 16/17. Each stores the array x
     * in the XAttrTemp as it was passed.
     */
    public Predicate intersects(Handle[] x) {
        return new MPredTerm(this, 10,
                             new XAttrTemp(this, x));
    }

    public Predicate notIntersects(Handle[] x) {
        return new MPredTerm(this, 11,
                             new XAttrTemp(this, x));
    }

    public Predicate supersetOf(Handle[] x) {
        return new MPredTerm(this, 12,
                             new XAttrTemp(this, x));
    }

    public Predicate notSupersetOf(Handle[] x) {
        return new MPredTerm(this, 13,
                             new XAttrTemp(this, x));
    }

    public Predicate subsetOf(Handle[] x) {
        return new MPredTerm(this, 14,
                             new XAttrTemp(this, x));
    }

    public Predicate notSubsetOf(Handle[] x) {
        return new MPredTerm(this, 15,
                             new XAttrTemp(this, x));
    }

    public Predicate equivalentSetOf(Handle[] x) {
        return new MPredTerm(this, 16,
                             new XAttrTemp(this, x));
    }

    public Predicate notEquivalentSetOf(Handle[] x) {
        return new MPredTerm(this, 17,
                             new XAttrTemp(this, x));
    }

    /**
     * Unlike MAttrHandle.isa, this uses the attribute itself in the term, so its ac_type stays
     * 139. The class name is wrapped as an MAttrString value under code 8, and notIsa below does
     * the same under code 9.
     */
    public Predicate isa(String className) {
        MAttrString attrString = new MAttrString(a_s, className);
        return new MPredTerm(this, 8, new XAttrTemp(attrString, className));
    }

    public Predicate notIsa(String className) {
        MAttrString attrString = new MAttrString(a_s, className);
        return new MPredTerm(this, 9, new XAttrTemp(attrString, className));
    }

    String theDomain() {
        return "";
    }

    int theRepfactor() {
        return -1;
    }

    /**
     * at.o must be a Handle[], as the set methods store it. It is built with the same query-link
     * BufDesc call that MAttrHandleList uses.
     */
    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.newLinkVstrForQuery(s, (Handle[]) at.o);
    }

    /**
     * Reads the stored Handle[] and lets the session policy render it as text. The three accessors
     * below convert in the other directions through the same policy.
     */
    public String getAscii(Handle h) {
        Handle[] hs = h.get(this);
        return h.session().policy().convertHandleArrayToAscii(hs);
    }

    public void putAscii(Handle h, String as) {
        Handle[] hs = h.session().policy().convertAsciiToHandleArray(h.session(), as);
        h.put(this, hs);
    }

    public Object getObject(Handle h) {
        Handle[] hs = h.get(this);
        return h.session().policy().convertHandleArrayToObject(hs);
    }

    public void putObject(Handle h, Object obj) {
        Handle[] ha = h.session().policy().convertObjectToHandleArray(obj);
        h.put(this, ha);
    }

}
