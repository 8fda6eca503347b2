package com.bralevo.fund;

/**
 * Reference to a persistent or transient object within a session.
 */
public interface Handle {

    public Session session();

    public boolean isEmpty();

    public byte[] asByteArray();

    public String asString();

    public long asLong();

    public boolean isClassObject();

    public boolean isInstanceOf(String clsname, boolean includeSubclasses);

    public String classNameOf();

    public ClassHandle classObjectOf();

    public void deleteObject();

    public void locateObject(int lockmode);

    public int hashKey();

    public boolean isEqObject(Handle other);

    /**
     * compareObject and compareTo both take another Handle; callers choose which ordering they
     * need.
     */
    public int compareObject(Handle other);

    public int compareTo(Handle other);

    public void releaseObject();

    public void refreshObject(int lockmode);

    public void unpinObject();

    public void upgradeLockTo(int lockmode, int timeout);

    public void downgradeLockTo(int lockmode);

    public String findRemoteObject(String[] dbnames);

    public boolean isCached();

    public boolean isDeleted();

    public boolean isDirty();

    public boolean isNew();

    public boolean isSchema();

    public boolean isPinned();

    public void markModified();

    public void unmarkModified();

    /**
     * getAscii, getObject and the typed get/put overloads are selected by the attribute's static
     * type; an array and a list attribute of the same element type return the same Java array
     * type.
     */
    public String getAscii(Attr attr);

    public void putAscii(Attr attr, String val);

    public Object getObject(Attr attr);

    public void putObject(Attr attr, Object val);

    public boolean get(AttrBoolean attr);

    public byte get(AttrByte attr);

    public short get(AttrShort attr);

    public int get(AttrInt attr);

    public long get(AttrLong attr);

    public float get(AttrFloat attr);

    public double get(AttrDouble attr);

    public Handle get(AttrHandle attr);

    public boolean[] get(AttrBooleanArray attr);

    public boolean[] get(AttrBooleanList attr);

    public byte[] get(AttrByteArray attr);

    public byte[] get(AttrByteList attr);

    public short[] get(AttrShortArray attr);

    public short[] get(AttrShortList attr);

    public int[] get(AttrIntArray attr);

    public int[] get(AttrIntList attr);

    public long[] get(AttrLongArray attr);

    public long[] get(AttrLongList attr);

    public float[] get(AttrFloatArray attr);

    public float[] get(AttrFloatList attr);

    public double[] get(AttrDoubleArray attr);

    public double[] get(AttrDoubleList attr);

    public Handle[] get(AttrHandleArray attr);

    public Handle[] get(AttrHandleList attr);

    public String get(AttrString attr);

    public String get(AttrString8Bit attr);

    public String[] get(AttrStringList attr);

    public void put(AttrBoolean attr, boolean val);

    public void put(AttrByte attr, byte val);

    public void put(AttrShort attr, short val);

    public void put(AttrInt attr, int val);

    public void put(AttrLong attr, long val);

    public void put(AttrFloat attr, float val);

    public void put(AttrDouble attr, double val);

    public void put(AttrHandle attr, Handle val);

    public void put(AttrBooleanArray attr, boolean[] val);

    public void put(AttrBooleanList attr, boolean[] val);

    public void put(AttrByteArray attr, byte[] val);

    public void put(AttrByteList attr, byte[] val);

    public void put(AttrShortArray attr, short[] val);

    public void put(AttrShortList attr, short[] val);

    public void put(AttrIntArray attr, int[] val);

    public void put(AttrIntList attr, int[] val);

    public void put(AttrLongArray attr, long[] val);

    public void put(AttrLongList attr, long[] val);

    public void put(AttrFloatArray attr, float[] val);

    public void put(AttrFloatList attr, float[] val);

    public void put(AttrDoubleArray attr, double[] val);

    public void put(AttrDoubleList attr, double[] val);

    public void put(AttrHandleArray attr, Handle[] val);

    public void put(AttrHandleList attr, Handle[] val);

    public void put(AttrString attr, String val);

    public void put(AttrStringList attr, String[] val);

    public void put(AttrString8Bit attr, String val);

    /**
     * Raw access to the handle's underlying long value; setting it re-points the handle without
     * further checks here.
     */
    public long _get_h_cod();

    public void _set_h_cod(long hcod);

    /**
     * Converts the handle of a ST transient object to its corresponding
     * Smalltalk object.
     */
    public Object handleToObject();

    /**
     * Determines if the handle of a ST transient object corresponds to a
     * Smalltalk integer.
     */
    public boolean isSTInteger();

    /**
     * Determines if the handle of a ST transient object corresponds to a
     * Smalltalk character.
     */
    public boolean isSTCharacter();

    /**
     * Determines if the handle of a ST transient object corresponds to a
     * Smalltalk Boolean.
     */
    public boolean isSTBoolean();

    /**
     * Determines if the handle of a ST transient object corresponds to a
     * Smalltalk "special case" object.
     */
    public boolean isSTSpecialCase();

    /**
     * Returns an integer code constant that designates the type of the
     * handle of a ST transient object.
     */
    public int getSTType();

    /**
     * Returns the internal integer code of the handle of a ST transient object.
     */
    public int getSTInteger();

    /**
     * Returns the (Java) character corresponding to the handle of a ST
     * transient object.
     */
    public char getSTCharacter();

    /**
     * Returns the (Java) Boolean corresponding to the handle of a ST
     * transient object.
     */
    public boolean getSTBoolean();

    /**
     * Redeclared so implementations supply value-based hashing and equality consistent with
     * isEqObject.
     */
    public int hashCode();

    public boolean equals(Object o);

}
