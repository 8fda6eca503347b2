/*
 * Describes an array-valued long attribute. The type code picks one of four domain names, and
 * theRepfactor reports -1 where the list classes report -2. The session's policy converts the long
 * array to and from text and objects.
 */
package com.bralevo.fund;

class MAttrLongArray extends MAttr implements AttrLongArray {

    public MAttrLongArray(Session s, String name) {
        super(s, name);
        ac_type = 141;
    }

    /**
     * Codes other than the four set in this class throw RuntimeException.
     */
    String theDomain() {
        switch (ac_type) {
        case 141:
            return "o_8b";
        case 142:
            return "o_u8b";
        case 145:
            return "o_timestamp";
        case 146:
            return "o_interval";
        }
        throw new RuntimeException();
    }

    int theRepfactor() {
        return -1;
    }

    BufDesc sessionize(MSession s, XAttrTemp temp) {
        return BufDesc.new4bVstr(s, (int[]) temp.o);
    }

    /**
     * Changes the type code in place and returns this, so theDomain follows the last as... call.
     */
    public AttrLongArray asUnsignedLongArray() {
        ac_type = 142;
        return this;
    }

    public  AttrLongArray asTimestampArray()  {
        ac_type = 145;
        return this;
    }

    public AttrLongArray asIntervalArray() {
        ac_type = 146;
        return this;
    }

    /**
     * Reads the whole array through the handle and passes it to the policy for formatting.
     */
    public String getAscii(Handle h) {
        long[] longs = h.get(this);
        return h.session().policy().convertLongArrayToAscii(longs);
    }

    public void putAscii(Handle h, String asciiStr) {
        long[] longs = h.session().policy().convertAsciiToLongArray(asciiStr);
        h.put(this, longs);
    }

    public Object getObject(Handle h) {
        long[] longs = h.get(this);
        return h.session().policy().convertLongArrayToObject(longs);
    }

    /**
     * The policy turns the object into a long[], which replaces the stored value whole.
     */
    public void putObject(Handle h, Object obj) {
        long[] longs = h.session().policy().convertObjectToLongArray(obj);
        h.put(this, longs);
    }

}
