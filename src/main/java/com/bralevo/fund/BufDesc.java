/*
 * Wraps a native buffer that carries one typed value between Java and the JVI native layer: a
 * scalar, a link, a string or a Vstr array. Every factory goes through the internal constructor,
 * which sizes the buffer with setLength only when the length is positive. The value-taking
 * factories then call the matching native putter, which returns the descriptor so the factory can
 * hand it straight back. Values come back out through the native getters. The buffer itself sits
 * behind guts, a long that the constructor zeroes and that no Java method in the class assigns
 * afterwards. Cloning copies the Java fields and then lets fixClone supply the descriptor that is
 * returned.
 */
package com.bralevo.fund;

class BufDesc
        extends Root implements Cloneable {

    /**
     * The owning session; clone casts it to Session when it has to report a failure.
     */
    Capi session;
    /**
     * Java code here sets it only to 0; a clone starts with the original's value until fixClone
     * runs.
     */
    long guts;         // management structure
    int type;          // MType used for conversions
    /**
     * Starts false, and no Java method in the class sets it to true.
     */
    boolean hasVstr;   // buffer has a Vstr in it
    //  Constructors - create an empty BufDesc sized for the specified JVI type

    static BufDesc newBool(Capi session) {
        // Sizing-only factories allocate an empty buffer of the value's width without storing a
        // value; booleans take 1 byte, the same as 1b.
        return new BufDesc(session, 1);
    }

    static BufDesc new1b(Capi session) {
        return new BufDesc(session, 1);
    }

    static BufDesc newU1b(Capi session) {
        return new BufDesc(session, 1);
    }

    static BufDesc new2b(Capi session) {
        return new BufDesc(session, 2);
    }

    static BufDesc newU2b(Capi session) {
        return new BufDesc(session, 2);
    }

    static BufDesc new4b(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newU4b(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc new8b(Capi session) {
        // Both 8b and double take 8 bytes, while float takes 4 bytes like 4b.
        return new BufDesc(session, 8);
    }

    static BufDesc newFloat(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newDouble(Capi session) {
        return new BufDesc(session, 8);
    }

    static BufDesc newBoolVstr(Capi session) {
        // Every Vstr sizing factory, from booleans to doubles, asks for 4 bytes whatever the
        // element width, so the size does not grow with the element type.
        return new BufDesc(session, 4);
    }

    static BufDesc new1bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newU1bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc new2bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newU2bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc new4bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newU4bVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newFloatVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newDoubleVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    static BufDesc newString(Capi session) {
        // Plain strings also get 4 bytes, the same as the Vstr buffers.
        return new BufDesc(session, 4);
    }

    static BufDesc newLink(Capi session) {
        // Links are sized by the _SizeofLink constant rather than a literal, so their width
        // follows that constant.
        return new BufDesc(session, _SizeofLink);
    }

    static BufDesc newLinkVstr(Capi session) {
        return new BufDesc(session, 4);
    }

    //  Putters - put the data into the descriptor and return it
    native BufDesc putBool(int xx);

    /**
     * Putters for 1-, 2- and 4-byte widths all take int, so a caller's byte or short arrives
     * widened to int.
     */
    native BufDesc put1b(int xx);

    native BufDesc putU1b(int xx);

    native BufDesc put2b(int xx);

    native BufDesc putU2b(int xx);

    native BufDesc put4b(int xx);

    native BufDesc putU4b(int xx);

    native BufDesc put8b(long xx);

    native BufDesc putFloat(float xx);

    native BufDesc putDouble(double xx);

    native BufDesc putLink(MHandle xx);

    native BufDesc putBoolVstr(boolean[] ary);

    native BufDesc put1bVstr(byte[] ary);

    native BufDesc putU1bVstr(byte[] ary);

    native BufDesc put2bVstr(short[] ary);

    native BufDesc putU2bVstr(short[] ary);

    native BufDesc put4bVstr(int[] ary);

    native BufDesc putU4bVstr(int[] ary);

    native BufDesc putFloatVstr(float[] ary);

    native BufDesc putDoubleVstr(double[] ary);

    native BufDesc putLinkVstr(MHandle[] ary);

    /**
     * The ForQuery variant takes Handle[] rather than MHandle[], matching newLinkVstrForQuery
     * further down.
     */
    native BufDesc putLinkVstrForQuery(Handle[] ary);

    native BufDesc putString(String xx);

    native BufDesc putString8Bit(String xx);

    native BufDesc putStringVstr(String[] ary);

    native BufDesc putStringForQuery(String xx);

    native BufDesc putString8BitForQuery(String xx);

    // Getters - return the value from the buf desc

    native int getBool();

    /**
     * Getters for booleans and for 1-, 2- and 4-byte widths return int, so callers narrow the
     * result themselves.
     */
    native int get1b();

    native int getU1b();

    native int get2b();

    native int getU2b();

    native int get4b();

    native int getU4b();

    native long get8b();

    native float getFloat();

    native double getDouble();

    /**
     * Takes an MHandle argument while reading the buffer, unlike the other scalar getters.
     */
    native MHandle getLink(MHandle xx);

    native boolean[] getBoolVstr();

    native byte[] get1bVstr();

    native byte[] getU1bVstr();

    native short[] get2bVstr();

    native short[] getU2bVstr();

    native int[] get4bVstr();

    native int[] getU4bVstr();

    native float[] getFloatVstr();

    native double[] getDoubleVstr();

    native MHandle[] getLinkVstr();

    native String getString();

    native String getString8Bit();

    native String[] getStringVstr();


    public static BufDesc newBool(Capi session, int xx) {
        // Value factories chain construction with the native putter and return the putter's
        // result; for example, new4b(session, 7) builds a 4-byte buffer and returns put4b(7).
        return new BufDesc(session, 1).putBool(xx);
    }

    public static BufDesc new1b(Capi session, int xx) {
        return new BufDesc(session, 1).put1b(xx);
    }

    public static BufDesc newU1b(Capi session, int xx) {
        return new BufDesc(session, 1).putU1b(xx);
    }

    public static BufDesc new2b(Capi session, int xx) {
        return new BufDesc(session, 2).put2b(xx);
    }

    public static BufDesc newU2b(Capi session, int xx) {
        return new BufDesc(session, 2).putU2b(xx);
    }

    public static BufDesc new4b(Capi session, int xx) {
        return new BufDesc(session, 4).put4b(xx);
    }

    public static BufDesc newU4b(Capi session, int xx) {
        return new BufDesc(session, 4).putU4b(xx);
    }

    public static BufDesc new8b(Capi session, long xx) {
        return new BufDesc(session, 8).put8b(xx);
    }

    public static BufDesc newFloat(Capi session, float xx) {
        return new BufDesc(session, 4).putFloat(xx);
    }

    public static BufDesc newDouble(Capi session, double xx) {
        return new BufDesc(session, 8).putDouble(xx);
    }

    public static BufDesc newLink(Capi session, MHandle xx) {
        // Same _SizeofLink width as the sizing-only newLink, then stores the handle through
        // putLink.
        return new BufDesc(session, _SizeofLink).putLink(xx);
    }

    public static BufDesc newBoolVstr(Capi session, boolean[] xx) {
        return new BufDesc(session, 4).putBoolVstr(xx);
    }

    public static BufDesc new1bVstr(Capi session, byte[] xx) {
        return new BufDesc(session, 4).put1bVstr(xx);
    }

    public static BufDesc newU1bVstr(Capi session, byte[] xx) {
        return new BufDesc(session, 4).putU1bVstr(xx);
    }

    public static BufDesc new2bVstr(Capi session, short[] xx) {
        return new BufDesc(session, 4).put2bVstr(xx);
    }

    public static BufDesc newU2bVstr(Capi session, short[] xx) {
        return new BufDesc(session, 4).putU2bVstr(xx);
    }

    public static BufDesc new4bVstr(Capi session, int[] xx) {
        return new BufDesc(session, 4).put4bVstr(xx);
    }

    public static BufDesc newU4bVstr(Capi session, int[] xx) {
        return new BufDesc(session, 4).putU4bVstr(xx);
    }

    public static BufDesc newFloatVstr(Capi session, float[] xx) {
        return new BufDesc(session, 4).putFloatVstr(xx);
    }

    public static BufDesc newDoubleVstr(Capi session, double[] xx) {
        return new BufDesc(session, 4).putDoubleVstr(xx);
    }

    public static BufDesc newLinkVstr(Capi session, MHandle[] xx) {
        return new BufDesc(session, 4).putLinkVstr(xx);
    }

    public static BufDesc newLinkVstrForQuery(Capi session, Handle[] xx) {
        // Takes Handle[] and fills the buffer through putLinkVstrForQuery, not putLinkVstr.
        return new BufDesc(session, 4).putLinkVstrForQuery(xx);
    }

    public static BufDesc newString(Capi session, String xx) {
        return new BufDesc(session, 4).putString(xx);
    }

    public static BufDesc newString8Bit(Capi session, String xx) {
        return new BufDesc(session, 4).putString8Bit(xx);
    }

    public static BufDesc newStringForQuery(Capi session, String xx) {
        // Passes length 0, so the constructor skips setLength and the buffer has no size before
        // putStringForQuery runs.
        return new BufDesc(session, 0).putStringForQuery(xx);
    }

    public static BufDesc newString8BitForQuery(Capi session, String xx) {
        // Sizes the buffer to the string's length plus one, so "abc" gives 4; a null string throws
        // NullPointerException here, before any native call.
        return new BufDesc(session, xx.length()+1).putString8BitForQuery(xx);
    }

    public static BufDesc newStringVstr(Capi session, String[] xx) {
        // String Vstr buffers start at 16 bytes, larger than the 4 bytes used by the other Vstr
        // factories.
        return new BufDesc(session, 16).putStringVstr(xx);
    }

    /* ---------------------------------------------------------------------------
      Internal constructor -- if len is 0 make sure to do a
      setLength later
     --------------------------------------------------------------------------*/
    BufDesc(Capi sess, int len) {
        // Every field is reset explicitly before sizing, and a len of 0 or less leaves the buffer
        // unsized.
        session = sess;
        guts = 0;
        type = 0;
        hasVstr = false;
        if (len > 0) {
            setLength(len);
            return;
        }
    }

    /**
     * Native finalizer run by the garbage collector; it is the only release hook the class
     * declares.
     */
    protected native void finalize();

    /**
     * Called here from clone on the shallow copy, and its return value replaces that copy as
     * clone's result.
     */
    protected native BufDesc fixClone();

    /**
     * super.clone copies the Java fields, guts included, so both objects hold the same guts value
     * until fixClone returns the descriptor that becomes the result.
     */
    public Object clone() {
        BufDesc x = null;
        try {
            x = (BufDesc) super.clone();
            x = x.fixClone();
        } catch (CloneNotSupportedException ex) {
            ((Session) session)._vthrowBomb("CloneNotSupportedException");
        }
        return x;
    }


    //  Buffer length and debugging helpers
    native int length();

    /**
     * Returns the descriptor for chaining; the constructor ignores that result and keeps the same
     * object.
     */
    native BufDesc setLength(int leng);

    native String toHexString();


}
