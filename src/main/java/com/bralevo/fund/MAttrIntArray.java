/*
 * Describes an int-array attribute whose kind is held in ac_type. The default is 135, and
 * asUnsignedIntArray, asDateArray and asTimeArray switch it to 134, 143 or 144 on the same object,
 * which theDomain maps to domain strings. Values travel as int[] through the session policy's
 * conversions, and sessionize wraps the int[] held in at.o.
 */
package com.bralevo.fund;

class MAttrIntArray extends MAttr implements AttrIntArray {

    public MAttrIntArray(Session s, String name) {
        super(s, name);
        ac_type = 135;
    }

    String theDomain() {
        switch (ac_type) {
        case 134:
            return "o_u4b";
        case 135:
            return "o_4b";
        case 143:
            return "o_date";
        case 144:
            return "o_time";
        default:
            // An ac_type outside the four codes above throws RuntimeException.
            throw new RuntimeException();
        }
    }

    int theRepfactor() {
        return -1;
    }

    BufDesc sessionize(MSession s, XAttrTemp at) {
        return BufDesc.new4bVstr(s, (int[]) at.o);
    }

    /**
     * Changes this object's ac_type in place and returns this, so every later use of the attribute
     * sees the unsigned domain.
     */
    public AttrIntArray asUnsignedIntArray() {
        ac_type = 134;
        return this;
    }

    public AttrIntArray asDateArray() {
        ac_type = 143;
        return this;
    }

    public AttrIntArray asTimeArray() {
        ac_type = 144;
        return this;
    }

    public String getAscii(Handle h) {
        int[] ia = h.get(this);
        return h.session().policy().convertIntArrayToAscii(ia);
    }

    public void putAscii(Handle h, String asciiStr) {
        int[] ia = h.session().policy().convertAsciiToIntArray(asciiStr);
        h.put(this, ia);
    }

    public Object getObject(Handle h) {
        int[] is = h.get(this);
        return h.session().policy().convertIntArrayToObject(is);
    }

    public void putObject(Handle h, Object obj) {
        int[] ia = h.session().policy().convertObjectToIntArray(obj);
        h.put(this, ia);
    }

}
