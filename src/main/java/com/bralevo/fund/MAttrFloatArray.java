/*
 * Describes a float-array attribute with a repfactor of -1. sessionize packs the float[] held in
 * the temp's object field into a BufDesc, and text and Object access go through the Handle with
 * conversion done by the session's policy.
 */
package com.bralevo.fund;

/**
 * Internal implementation of interface AttrFloatArray.
 */
class MAttrFloatArray extends MAttr implements AttrFloatArray {

    public MAttrFloatArray(Session s, String name) {
        super(s, name);
        ac_type = 136;
    }

    String theDomain() {
        return "o_float";
    }

    int theRepfactor() {
        return -1;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        // The temp's object field must hold a float[]; anything else fails this cast.
        return BufDesc.newFloatVstr(s, (float[]) at.o);
    }

    /**
     * @see AttrBase#getAscii(Handle)
     */
    public String getAscii(Handle h) {
        float[] fa = h.get(this);
        return h.session().policy().convertFloatArrayToAscii(fa);
    }

    /**
     * @see AttrBase#putAscii(Handle,String)
     */
    public void putAscii(Handle h, String asciiStr) {
        float[] fa = h.session().policy().convertAsciiToFloatArray(asciiStr);
        // The parsed array replaces the stored array as a whole.
        h.put(this, fa);
    }

    /**
     * @see Attr#getObject
     */
    public Object getObject(Handle h) {
        float[] fs = h.get(this);
        return h.session().policy().convertFloatArrayToObject(fs);
    }

    /**
     * @see Attr#putObject
     */
    public void putObject(Handle h, Object obj) {
        float[] fa = h.session().policy().convertObjectToFloatArray(obj);
        h.put(this, fa);
    }

}
