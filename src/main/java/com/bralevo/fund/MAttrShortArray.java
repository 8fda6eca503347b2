/*
 * Exposes a short-array attribute with a signed or unsigned domain chosen by its type code. get$
 * and put$ move the array through a variable-length 2-byte buffer with the session's o_getattr and
 * o_setattr under the attribute name. Text conversion widens to int[] for the policy and narrows
 * back; object conversion uses the policy's short-array converters.
 */
package com.bralevo.fund;

class MAttrShortArray extends MAttr implements AttrShortArray {

    public MAttrShortArray(Session s, String name) {
        super(s, name);
        ac_type = 133;
    }

    String theDomain() {
        // Only code 133 yields the first domain; the 132 set by asUnsignedShortArray, or any other
        // code, yields the second.
        return (ac_type == 133 ? "o_2b" : "o_u2b");
    }

    int theRepfactor() {
        return -1;
    }

    /**
     * Allocates a buffer, lets o_getattr fill it for a_name, then decodes the shorts from it.
     */
    short[] get$(MHandle h) {
        BufDesc b = BufDesc.new2bVstr(h.h_session);
        h.msession().o_getattr(h, a_name, b);
        return b.get2bVstr();
    }

    /**
     * Wraps x in a buffer and writes it under a_name in one o_setattr call.
     */
    void put$(MHandle h, short x[]) {
        BufDesc b = BufDesc.new2bVstr(h.h_session, x);
        h.msession().o_setattr(h, a_name, b);
    }

    BufDesc sessionize(MSession s, XAttrTemp temp) {
        return BufDesc.new2bVstr(s, (short[]) temp.o);
    }

    public AttrShortArray asUnsignedShortArray() {
        ac_type = 132;
        return this;
    }

    /**
     * Widens each element to int so the int-array converter can format the list.
     */
    public String getAscii(Handle h) {
        short[] shorts = h.get(this);
        int[] ints = new int[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            ints[i] = shorts[i];
        }
        return h.session().policy().convertIntArrayToAscii(ints);
    }

    /**
     * Narrows each parsed int with a cast, so out-of-range values wrap; for example 65535 becomes
     * -1.
     */
    public void putAscii(Handle h, String asciiStr) {
        int[] ints = h.session().policy().convertAsciiToIntArray(asciiStr);
        short[] shorts = new short[ints.length];
        for (int i = 0; i < ints.length; i++) {
            shorts[i] = (short)ints[i];
        }
        h.put(this, shorts);
    }

    public Object getObject(Handle h) {
        short[] shorts = h.get(this);
        return h.session().policy().convertShortArrayToObject(shorts);
    }

    public void putObject(Handle h, Object obj) {
        short[] shorts = h.session().policy().convertObjectToShortArray(obj);
        h.put(this, shorts);
    }
}
