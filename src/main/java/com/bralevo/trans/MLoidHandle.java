/*
 * Wraps a raw loid and the TransSession it belongs to as a Handle, exposing only the loid, the
 * session and a printable form. The constructors take the session from another Handle, and
 * toString turns the loid back into a full handle through that session. Every other Handle method,
 * including hashCode, equals and compareTo, throws VInternalError. An instance can therefore be
 * passed where a Handle is expected, but it must not be used as a hash key, compared, sorted, or
 * asked for attributes, locks or object state.
 */
package com.bralevo.trans;

import com.bralevo.fund.Attr;
import com.bralevo.fund.AttrBoolean;
import com.bralevo.fund.AttrBooleanArray;
import com.bralevo.fund.AttrBooleanList;
import com.bralevo.fund.AttrByte;
import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrByteList;
import com.bralevo.fund.AttrDouble;
import com.bralevo.fund.AttrDoubleArray;
import com.bralevo.fund.AttrDoubleList;
import com.bralevo.fund.AttrFloat;
import com.bralevo.fund.AttrFloatArray;
import com.bralevo.fund.AttrFloatList;
import com.bralevo.fund.AttrHandle;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrHandleList;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.AttrIntList;
import com.bralevo.fund.AttrLong;
import com.bralevo.fund.AttrLongArray;
import com.bralevo.fund.AttrLongList;
import com.bralevo.fund.AttrShort;
import com.bralevo.fund.AttrShortArray;
import com.bralevo.fund.AttrShortList;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.AttrString8Bit;
import com.bralevo.fund.AttrStringList;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;

/**
 * Package-private, so only code in this package can create these handles.
 */
class MLoidHandle implements Handle {

  //holds a loid together with its session; almost every other
  //Handle method is unsupported and throws

  protected long loid;
  /**
   * Taken from the source handle and cast to TransSession; toString needs it to be non-null.
   */
  protected TransSession session;

  /**
   * Copies both the loid of h, through asLong, and its session; h.session() must be a
   * TransSession, or the cast throws ClassCastException.
   */
  MLoidHandle(Handle h) {
    session = (TransSession)h.session();
    loid = h.asLong();
  }

  /**
   * Keeps only the session of h and pairs it with the given loid, so the result can name a
   * different object than h; for example, h holding loid 7 with loid 12 gives a handle for 12 in
   * h's session.
   */
  MLoidHandle(Handle h, long loid) {
    session = (TransSession)h.session();
    this.loid = loid;
  }
  /**
   * Builds a full handle from the loid through the session on every call and prints that, so the
   * text is whatever the session's handle for that loid prints.
   */
  public String toString() {
    return session.returnHandleFromLong(loid).toString();
  }

  /**
   * One of the few working methods; returns the stored loid unchanged, and it is the only way to
   * get the object identity back out.
   */
  public long asLong() {
    return loid;
  }

  /**
   * Resolving the handle to an object throws, because the handle holds nothing but the loid and
   * session.
   */
  public Object handleToObject() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Returns the TransSession captured at construction, typed as the general Session.
   */
  public Session session() {
    return session;
  }
  /**
   * Null and empty checks throw rather than answer, so code that receives this handle must not
   * branch on them.
   */
  public boolean isNull() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public boolean isEmpty() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Byte and string forms of the id are unavailable; asLong is the only accessor for it.
   */
  public byte[] asByteArray() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public String asString() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Class queries throw, because the handle carries no class information.
   */
  public boolean isClassObject() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isInstanceOf(String classname, boolean canInherit) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public String classNameOf() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public ClassHandle classObjectOf() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  /**
   * Object life-cycle operations such as delete and locate throw as well.
   */
  public void deleteObject() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void locateObject(int lockmode) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * hashKey throws, as do the identity comparisons that follow.
   */
  public int hashKey() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isEqObject(Handle p) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public int compareObject(Handle p) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * compareTo throws, so sorting a collection that holds these handles fails with VInternalError.
   */
  public int compareTo(Handle p) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  //////////////////////
  // UNSUPPORTED METHODS

  public void releaseObject() {
    // Release and unpin calls throw, like the other operations below.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void unpinObject() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Refresh and lock upgrade or downgrade throw, whatever the mode arguments.
   */
  public void refreshObject(int i) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public void upgradeLockTo(int a, int b) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public void downgradeLockTo(int a) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Remote lookup throws, whatever names are passed.
   */
  public String findRemoteObject(String[] xx) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * The state flags (cached, deleted, dirty, new, schema, pinned) all throw; the only fields the
   * handle has are the loid and the session.
   */
  public boolean isCached() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isDeleted() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isDirty() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isNew() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isSchema() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean isPinned() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Marking or unmarking the object as modified throws.
   */
  public void markModified() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void unmarkModified() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  ///////////////////////////////
  //get/put/ like methods
  public Attr getAttr(String aName) {
    // Attribute lookup by name throws, so no Attr can be obtained from this handle.
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Text and generic Object access to attribute values throws in both directions.
   */
  public String getAscii(Attr anAttr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public void putAscii(Attr anAttr, String strValue) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public Object getObject(Attr anAttr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void putObject(Attr anAttr, Object objvalue) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // Scalar get

  public boolean get(AttrBoolean attr) {
    // Every typed scalar getter throws, for each primitive type and for handle attributes.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public byte get(AttrByte attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public short get(AttrShort attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public int get(AttrInt attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public long get(AttrLong attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public float get(AttrFloat attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public double get(AttrDouble attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public Handle get(AttrHandle attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // Array get

  public boolean[] get(AttrBooleanArray attr) {
    // Array and list getters throw for every element type, including handles and string lists.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public boolean[] get(AttrBooleanList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public byte[] get(AttrByteArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public byte[] get(AttrByteList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public short[] get(AttrShortArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public short[] get(AttrShortList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public int[] get(AttrIntArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public int[] get(AttrIntList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public long[] get(AttrLongArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public long[] get(AttrLongList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public float[] get(AttrFloatArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public float[] get(AttrFloatList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public double[] get(AttrDoubleArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public double[] get(AttrDoubleList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public Handle[] get(AttrHandleArray attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public Handle[] get(AttrHandleList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public String[] get(AttrStringList attr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // string get

  public String get(AttrString anAttr) {
    // Both string getters, the default form and the 8-bit form, throw.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public String get(AttrString8Bit anAttr) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // Scalar put

  public void put(AttrBoolean attr, boolean value) {
    // Every typed scalar setter throws; the value is never stored.
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public void put(AttrByte attr, byte value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrShort attr, short value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrInt attr, int value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrLong attr, long value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrFloat attr, float value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrDouble attr, double value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrHandle attr, Handle value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // Array put

  public void put(AttrBooleanArray attr, boolean[] value) {
    // Array and list setters throw for every element type.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrBooleanList attr, boolean[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrByteArray attr, byte[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrByteList attr, byte[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrShortArray attr, short[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrShortList attr, short[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrLongArray attr, long[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrLongList attr, long[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrIntArray attr, int[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrIntList attr, int[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrFloatArray attr, float[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrFloatList attr, float[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrDoubleArray attr, double[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrDoubleList attr, double[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrHandleArray attr, Handle[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrHandleList attr, Handle[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrStringList attr, String[] value) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  // string put

  public void put(AttrString anAttr, String aString) {
    // Both string setters throw.
    throw new VInternalError("Should not be called from MLoidHandle");
  }
  public void put(AttrString8Bit anAttr, String aString) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * hashCode throws, so adding this handle to a HashMap, Hashtable or HashSet fails with
   * VInternalError instead of storing it.
   */
  public int hashCode() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * equals throws too, so even a lookup in a list that contains this handle fails rather than
   * returning false.
   */
  public boolean equals(Object o) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * Reading or writing the h_cod value throws.
   */
  public long _get_h_cod() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public void _set_h_cod(long x) {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * The ST type tests throw, like every other query here.
   */
  public boolean isSTInteger() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public boolean isSTCharacter() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public boolean isSTBoolean() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public boolean isSTSpecialCase() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  /**
   * The ST type code and the typed ST value accessors throw as well.
   */
  public int getSTType() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public int getSTInteger() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public char getSTCharacter() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

  public boolean getSTBoolean() {
    throw new VInternalError("Should not be called from MLoidHandle");
  }

}
