/*
 * Describes a double-array attribute with a repfactor of -1. sessionize packs the array held in
 * the temp's general object field into a BufDesc, and text and Object access run through the
 * Handle with conversion done by the session's policy.
 */
package com.bralevo.fund;

/**
 * Internal implementation of interface AttrDoubleArray.
 */
class MAttrDoubleArray extends MAttr implements AttrDoubleArray {

    public MAttrDoubleArray(Session s, String name) {
        super(s, name);
        ac_type = 137;
    }

    String theDomain() {
        return "o_double";
    }

    int theRepfactor() {
        return -1;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // The temp's object field must hold a double[]; any other type fails this cast.
        return BufDesc.newDoubleVstr(s, (double[]) at.o);
    }

    /**
     * @see AttrBase#getAscii(Handle)
     */
    public String getAscii(Handle h) {
        double[] da = h.get(this);
        return h.session().policy().convertDoubleArrayToAscii(da);
    }

    /**
     * @see AttrBase#putAscii(Handle,String)
     */
    public void putAscii(Handle h, String asciiStr) {
        double[] da = h.session().policy().convertAsciiToDoubleArray(asciiStr);
        // The converted array is stored as a whole, replacing the previous contents.
        h.put(this, da);
    }

    /**
     * @see Attr#getObject
     */
    public Object getObject(Handle h) {
        double[] ds = h.get(this);
        return h.session().policy().convertDoubleArrayToObject(ds);
    }

    /**
     * @see Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        double[] da = h.session().policy().convertObjectToDoubleArray(obj);
        h.put(this, da);
    }

}
