/*
 * MHandle identifies a database value by a long code, h_cod, plus the session that owns it, and
 * forwards nearly every operation to that session, which does the locking, caching, attribute
 * reads and writes, and conversions. Some codes carry an integer, character or boolean inline, so
 * the isST and getST methods decode them from h_cod alone, with no session call. A code of 0 marks
 * an empty handle. Serialization writes the session's long form and rebuilds the handle through
 * the session bound to the reading thread. LOID text and byte conversions go through MLoid, and
 * attribute writes first check the thread's session with isValidSession.
 */
package com.bralevo.fund;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class MHandle
  extends Root
  implements Handle, Externalizable
{

  // Low two bits tag immediate values: 3 integer, 1 character; 4 and 8 are booleans
  protected long h_cod;

  /**
   * The session every delegating method calls; the public no-argument constructor leaves it null,
   * and calls made through it then throw NullPointerException.
   */
  public MSession h_session;

  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Writes the session's long form of the handle, not h_cod, so the reader must map the value
    // back through a session.
    out.writeLong(h_session.convertHandleToLong(this));
  }

  public void readExternal(ObjectInput in) throws IOException
  {
    // The session comes from the thread doing the read, not from the stream, so deserializing
    // needs a session bound to that thread.
    h_session = (MSession)(FundSession.sessionOfCurrentThread());
    long code = in.readLong();
    // A fresh empty handle is the conversion target, and only its code is copied into this object.
    MHandle newHandle = new MHandle(h_session);
    newHandle = (MHandle)(h_session.convertLongToHandle(code, newHandle));
    this.h_cod = newHandle.h_cod;
  }

  public Session session()
  {
    return (Session)h_session;
  }

  MSession msession()
  {
    return h_session;
  }

  public boolean isEmpty()
  {
    // Code 0 is what the no-argument and session-only constructors set; it has low bits 00 and is
    // neither 4 nor 8, so it is not read as an immediate value.
    return h_cod == 0;
  }

  public byte[] asByteArray()
  {
    // Builds a temporary MLoid from this handle, which fills itself through the handle's session,
    // and returns its bytes.
    return new MLoid(this).asByteArray();
  }

  public String asString()
  {
    return new MLoid(this).asString();
  }

  public long asLong()
  {
    return h_session.returnLongFromHandle(this);
  }

  /**
   * A public no-argument constructor is required by Externalizable; readExternal then fills in the
   * session and code.
   */
  public MHandle()
  {
    h_cod = 0;
    h_session = null;
  }

  /**
   * Copies the code and shares the same session reference.
   */
  MHandle(MHandle h)
  {
    this.h_cod = h.h_cod;
    this.h_session = h.h_session;
  }

  // Creates an empty handle, used as target of conversion methods
  MHandle(MSession ses)
  {
    this.h_cod = 0;
    this.h_session = ses;
  }

  // Constructor from LOID
  MHandle(MSession ses, byte[] bytes)
  {
    // Converts the bytes to an MLoid, turns that into a handle in ses, then copies both fields
    // from the temporary handle, because a constructor cannot return a different object.
    MHandle t = (MHandle)(new MLoid(ses, bytes).asHandle(ses));
    this.h_cod = t.h_cod;
    this.h_session = t.h_session;
  }

  // Constructor from LOID
  MHandle(MSession ses, String loid)
  {
    MHandle t = (MHandle)(new MLoid(ses, loid).asHandle(ses));
    this.h_cod = t.h_cod;
    this.h_session = t.h_session;
  }

  // Constructor from integer
  MHandle(MSession ses, int anInt)
  {
    h_session = ses;
    // The int is shifted left two bits and tagged 3 in the low bits, so 5 becomes 23 and -1
    // becomes -1 (all bits set). The shift is done in long, so every int value keeps all its
    // bits.
    h_cod = ((long)anInt << 2) + 3;
  }

  // Constructor from char  
  MHandle(MSession ses, char aChar)
  {
    h_session = ses;
    // The char is promoted to int before the shift; 65535 << 2 is 262140, which fits, and then the
    // value widens to long. For example, 'A' (65) becomes 261.
    h_cod = (aChar << 2) + 1;
  }

  // Constructor from boolean  
  MHandle(MSession ses, boolean aBool)
  {
    h_session = ses;
    // Booleans use the exact codes 8 and 4. Both have low bits 00, so they never collide with the
    // integer tag or the character tag.
    if (aBool)
    {
      h_cod = 8;
    }
    else
    {
      h_cod = 4;
    }
  }

  public boolean isClassObject()
  {
    // The query and lock methods from here on pass this handle to the matching session method and
    // return its result unchanged.
    return h_session._isClassObject(this);
  };

  public boolean isInstanceOf(String classname, boolean canInherit)
  {
    return h_session._isInstanceOf(this, classname, canInherit);
  };

  public String classNameOf()
  {
    return h_session._classNameOf(this);
  };

  public ClassHandle classObjectOf()
  {
    return h_session._classObjectOf(this);
  };

  public void deleteObject()
  {
    h_session._deleteObject(this);
  };

  public void locateObject(int lockmode)
  {
    h_session._locateObject(this, lockmode);
  };

  public int hashKey()
  {
    return h_session._hashKey(this);
  };

  public boolean isEqObject(Handle that)
  {
    return h_session._isEqObject(this, that);
  };

  public int compareObject(Handle that)
  {
    return h_session._compareObject(this, that);
  };

  /**
   * Gives the same ordering as compareObject.
   */
  public int compareTo(Handle that)
  {
    return h_session._compareObject(this, that);
  };

  public void releaseObject()
  {
    h_session._releaseObject(this);
  };

  public void unpinObject()
  {
    h_session._unpinObject(this);
  };

  public void refreshObject(int lockmode)
  {
    h_session._refreshObject(this, lockmode);
  };

  public void upgradeLockTo(int lockmode, int options)
  {
    h_session._upgradeLockTo(this, lockmode, options);
  };

  public void downgradeLockTo(int lockmode)
  {
    h_session._downgradeLockTo(this, lockmode);
  };

  public String findRemoteObject(String[] dbnames)
  {
    return h_session._findRemoteObject(this, dbnames);
  };

  public boolean isCached()
  {
    return h_session._isCached(this);
  };

  public boolean isDeleted()
  {
    return h_session._isDeleted(this);
  };

  public boolean isDirty()
  {
    return h_session._isDirty(this);
  };

  public boolean isNew()
  {
    return h_session._isNew(this);
  };

  public boolean isSchema()
  {
    return h_session._isSchema(this);
  };

  public boolean isPinned()
  {
    return h_session._isPinned(this);
  };

  public void markModified()
  {
    h_session._markModified(this);
  };

  public void unmarkModified()
  {
    h_session._unmarkModified(this);
  };

  // Attribute accessors delegating to the attribute
  public String getAscii(Attr attr)
  {
    // Unlike the typed get and put methods below, these four dispatch on the attribute object
    // rather than on the session.
    return attr.getAscii(this);
  };

  public void putAscii(Attr attr, String value)
  {
    attr.putAscii(this, value);
  };

  public Object getObject(Attr attr)
  {
    return attr.getObject(this);
  };

  public void putObject(Attr attr, Object value)
  {
    attr.putObject(this, value);
  };

  // Attribute Accessors (general ones)
  public final boolean get(AttrBoolean attr)
  {
    // Each typed getter casts the public attribute interface to its M-prefixed class before
    // calling the session, so an attribute of any other class throws ClassCastException.
    return h_session.getBoolean(this, (MAttrBoolean)(attr));
  }

  public final byte get(AttrByte attr)
  {
    return (byte)h_session.getByte(this, (MAttrByte)(attr));
  }

  public final short get(AttrShort attr)
  {
    return (short)h_session.getShort(this, (MAttrShort)(attr));
  }

  public final int get(AttrInt attr)
  {
    return (int)h_session.getInt(this, (MAttrInt)(attr));
  }

  public final long get(AttrLong attr)
  {
    return h_session.getLong(this, (MAttrLong)(attr));
  }

  public final float get(AttrFloat attr)
  {
    return h_session.getFloat(this, (MAttrFloat)(attr));
  }

  public final double get(AttrDouble attr)
  {
    return h_session.getDouble(this, (MAttrDouble)(attr));
  }

  public final Handle get(AttrHandle attr)
  {
    // The session fills a new empty handle, bound to this handle's session, and returns it as the
    // attribute value.
    MHandle newHandle = new MHandle(h_session);
    return (Handle)(h_session.getHandle(this, (MAttrHandle)(attr), newHandle));
  }

  public final String get(AttrString attr)
  {
    return h_session.getString(this, (MAttrString)(attr));
  }

  public final String get(AttrString8Bit attr)
  {
    return h_session.getString8Bit(this, (MAttrString8Bit)(attr));
  }

  public final boolean[] get(AttrBooleanArray attr)
  {
    return h_session.getBooleanArray(this, (MAttrBooleanArray)(attr));
  }

  public final boolean[] get(AttrBooleanList attr)
  {
    return h_session.getBooleanList(this, (MAttrBooleanList)(attr));
  }

  public final byte[] get(AttrByteArray attr)
  {
    return h_session.getByteArray(this, (MAttrByteArray)(attr));
  }

  public final byte[] get(AttrByteList attr)
  {
    return h_session.getByteList(this, (MAttrByteList)(attr));
  }

  public final short[] get(AttrShortArray attr)
  {
    return h_session.getShortArray(this, (MAttrShortArray)(attr));
  }

  public final short[] get(AttrShortList attr)
  {
    return h_session.getShortList(this, (MAttrShortList)(attr));
  }

  public final int[] get(AttrIntArray attr)
  {
    return h_session.getIntArray(this, (MAttrIntArray)(attr));
  }

  public final int[] get(AttrIntList attr)
  {
    return h_session.getIntList(this, (MAttrIntList)(attr));
  }

  public final long[] get(AttrLongArray attr)
  {
    return h_session.getLongArray(this, (MAttrLongArray)(attr));
  }

  public final long[] get(AttrLongList attr)
  {
    return h_session.getLongList(this, (MAttrLongList)(attr));
  }

  public final float[] get(AttrFloatArray attr)
  {
    return h_session.getFloatArray(this, (MAttrFloatArray)(attr));
  }

  public final float[] get(AttrFloatList attr)
  {
    return h_session.getFloatList(this, (MAttrFloatList)(attr));
  }

  public final double[] get(AttrDoubleArray attr)
  {
    return h_session.getDoubleArray(this, (MAttrDoubleArray)(attr));
  }

  public final double[] get(AttrDoubleList attr)
  {
    return h_session.getDoubleList(this, (MAttrDoubleList)(attr));
  }

  public final Handle[] get(AttrHandleArray attr)
  {
    return (Handle[])h_session.getHandleArray(this, (MAttrHandleArray)(attr));
  }

  public final Handle[] get(AttrHandleList attr)
  {
    return (Handle[])h_session.getHandleList(this, (MAttrHandleList)(attr));
  }

  public final String[] get(AttrStringList attr)
  {
    return (String[])h_session.getStringList(this, (MAttrStringList)(attr));
  }

  // Attribute mutators, only applied when a session is bound to the current thread
  public final void put(AttrBoolean attr, boolean value)
  {
    // isValidSession either returns true or throws, so each put either writes through the session
    // or raises a VException; the if never skips a write without an error.
    if (isValidSession(h_session)) h_session.putBoolean(this, (MAttrBoolean)(attr), value);
  }

  public final void put(AttrByte attr, byte value)
  {
    if (isValidSession(h_session)) h_session.putByte(this, (MAttrByte)(attr), value);
  }

  public final void put(AttrShort attr, short value)
  {
    if (isValidSession(h_session)) h_session.putShort(this, (MAttrShort)(attr), value);
  }

  public final void put(AttrInt attr, int value)
  {
    if (isValidSession(h_session)) h_session.putInt(this, (MAttrInt)(attr), value);
  }

  public final void put(AttrLong attr, long value)
  {
    if (isValidSession(h_session)) h_session.putLong(this, (MAttrLong)(attr), value);
  }

  public final void put(AttrFloat attr, float value)
  {
    if (isValidSession(h_session)) h_session.putFloat(this, (MAttrFloat)(attr), value);
  }

  public final void put(AttrDouble attr, double value)
  {
    if (isValidSession(h_session)) h_session.putDouble(this, (MAttrDouble)(attr), value);
  }

  public final void put(AttrHandle attr, Handle value)
  {
    if (isValidSession(h_session))
      h_session.putHandle(this, (MAttrHandle)(attr), (MHandle)(value));
  }

  public final void put(AttrString attr, String value)
  {
    if (isValidSession(h_session)) h_session.putString(this, (MAttrString)(attr), value);
  }

  public final void put(AttrString8Bit attr, String value)
  {
    if (isValidSession(h_session)) h_session.putString8Bit(this, (MAttrString8Bit)(attr), value);
  }

  public final void put(AttrBooleanArray attr, boolean[] values)
  {
    if (isValidSession(h_session)) h_session.putBooleanArray(this, (MAttrBooleanArray)(attr),
        values);
  }

  public final void put(AttrBooleanList attr, boolean[] values)
  {
    if (isValidSession(h_session)) h_session.putBooleanList(this, (MAttrBooleanList)(attr),
        values);
  }

  public final void put(AttrByteArray attr, byte[] values)
  {
    if (isValidSession(h_session)) h_session.putByteArray(this, (MAttrByteArray)(attr), values);
  }

  public final void put(AttrByteList attr, byte[] values)
  {
    if (isValidSession(h_session)) h_session.putByteList(this, (MAttrByteList)(attr), values);
  }

  public final void put(AttrShortArray attr, short[] values)
  {
    if (isValidSession(h_session)) h_session.putShortArray(this, (MAttrShortArray)(attr), values);
  }

  public final void put(AttrShortList attr, short[] values)
  {
    if (isValidSession(h_session)) h_session.putShortList(this, (MAttrShortList)(attr), values);
  }

  public final void put(AttrIntArray attr, int[] values)
  {
    if (isValidSession(h_session)) h_session.putIntArray(this, (MAttrIntArray)(attr), values);
  }

  public final void put(AttrIntList attr, int[] values)
  {
    if (isValidSession(h_session)) h_session.putIntList(this, (MAttrIntList)(attr), values);
  }

  public final void put(AttrLongArray attr, long[] values)
  {
    if (isValidSession(h_session)) h_session.putLongArray(this, (MAttrLongArray)(attr), values);
  }

  public final void put(AttrLongList attr, long[] values)
  {
    if (isValidSession(h_session)) h_session.putLongList(this, (MAttrLongList)(attr), values);
  }

  public final void put(AttrFloatArray attr, float[] values)
  {
    if (isValidSession(h_session)) h_session.putFloatArray(this, (MAttrFloatArray)(attr), values);
  }

  public final void put(AttrFloatList attr, float[] values)
  {
    if (isValidSession(h_session)) h_session.putFloatList(this, (MAttrFloatList)(attr), values);
  }

  public final void put(AttrDoubleArray attr, double[] values)
  {
    if (isValidSession(h_session)) h_session.putDoubleArray(this, (MAttrDoubleArray)(attr),
        values);
  }

  public final void put(AttrDoubleList attr, double[] values)
  {
    if (isValidSession(h_session)) h_session.putDoubleList(this, (MAttrDoubleList)(attr), values);
  }

  public final void put(AttrHandleArray attr, Handle[] values)
  {
    // A null array becomes a zero-length one, so the session always receives an array. The
    // elements are copied into a new MHandle array, so later changes to the caller's array don't
    // reach it, and every cast runs before the session check.
    int count = (values == null ? 0 : values.length);
    MHandle[] handles = new MHandle[count];
    for (int i = 0; i < count; ++i)
      handles[i] = (MHandle)(MHandle)(values[i]);

    if (isValidSession(h_session)) h_session.putHandleArray(this, (MAttrHandleArray)(attr),
        handles);
  }

  public final void put(AttrHandleList attr, Handle[] values)
  {
    int count = (values == null ? 0 : values.length);
    MHandle[] handles = new MHandle[count];
    for (int i = 0; i < count; ++i)
      handles[i] = (MHandle)(MHandle)(values[i]);

    if (isValidSession(h_session)) h_session.putHandleList(this, (MAttrHandleList)(attr), handles);
  }

  public final void put(AttrStringList attr, String[] values)
  {
    int count = (values == null ? 0 : values.length);
    // Same copying as the handle lists; a null array becomes an empty String array.
    String[] strings = new String[count];
    for (int i = 0; i < count; ++i)
      strings[i] = (String)(values[i]);

    if (isValidSession(h_session)) h_session.putStringList(this, (MAttrStringList)(attr), strings);
  }

  // java business
  public boolean equals(Object other)
  {
    // null counts as equal to an empty handle.
    if (other == null)
    {
      return h_cod == 0;
    }
    // Objects that are not Handles are never equal.
    if (!(other instanceof Handle))
    {
      return false;
    }
    if (h_cod == 0)
    {
      // An empty handle equals any other empty handle, whatever their sessions.
      return ((MHandle)(other)).h_cod == 0;
    }

    // Otherwise both the session reference and the code must match.
    return (h_session == ((MHandle)(other)).h_session && h_cod == ((MHandle)(other)).h_cod);
  }

  public String toString()
  {
    return asString();
  }

  public int hashCode()
  {
    // The hash comes from the session's hashKey, so it needs h_session.
    return (int)(hashKey());
  }

  public void putAscii(String s)
  {
    // Both ascii methods without an attribute report error 9610 through the session's _vthrow; the
    // null below is only what getAscii returns if that call comes back.
    h_session._vthrow(9610);
  }

  public String getAscii()
  {
    h_session._vthrow(9610);
    return null;
  }

  public Object handleToObject()
  {
    return h_session.handleToObject(this);
  }

  // Immediate values encoded directly in h_cod

  public boolean isSTInteger()
  {
    // Masking picks any code whose low bits are 11. For example, the int 2 is stored as 11, and 11
    // & 3 is 3.
    if ((h_cod & 3) == 3)
    {
      return true;
    }
    return false;
  }

  public boolean isSTCharacter()
  {
    // Low bits 01 mark a character; for example, 261 & 3 is 1.
    if (((h_cod & 3) == 1))
    {
      return true;
    }
    return false;
  }

  public boolean isSTBoolean()
  {
    // Booleans are matched by exact value, not by a mask.
    if (h_cod == 8 || h_cod == 4)
    {
      return true;
    }
    return false;
  }

  public boolean isSTSpecialCase()
  {
    // The non-short-circuit | always runs all three tests; the result is the same as with ||.
    return isSTInteger() | isSTCharacter() | isSTBoolean();
  }

  /**
   * Returns 1 for an integer, 2 for a character, 3 for a boolean, and 4 for anything else,
   * including an empty code or an object reference. The three tags never overlap, so the order of
   * the tests does not change the result.
   */
  public int getSTType()
  {
    if (isSTInteger())
    {
      return 1;
    }
    if (isSTCharacter())
    {
      return 2;
    }
    if (isSTBoolean())
    {
      return 3;
    }
    return 4;
  }

  public int getSTInteger()
  {
    if (isSTInteger())
    {
      // The arithmetic shift keeps the sign: 11 >> 2 is 2, and the int -5 is stored as -17, and
      // -17 >> 2 gives -5 again.
      return (int)(h_cod >> 2);
    }
    // A code of any other kind reports error 9620 through the session; the 0 is returned only if
    // that call comes back.
    h_session._vthrow(9620);
    return 0;
  }

  public char getSTCharacter()
  {
    if (isSTCharacter())
    {
      // Shifting drops the tag and the cast keeps 16 bits, so 261 >> 2 gives 65, which is 'A'.
      return (char)(h_cod >> 2);
    }
    h_session._vthrow(9620);
    return (char)0;
  }

  public boolean getSTBoolean()
  {
    if (isSTBoolean())
    {
      // Only 8 reads as true; 4 is false.
      return h_cod == 8;
    }
    h_session._vthrow(9620);
    return false;
  }

  /**
   * Raw access to the code for session-side conversions; setting it leaves the session unchanged.
   */
  public long _get_h_cod()
  {
    return h_cod;
  }

  public void _set_h_cod(long cod)
  {
    h_cod = cod;
  }

  private boolean isValidSession(MSession session)
  {
    // Throws VException 9814 only when the current thread has no session and this handle has one.
    // In every other case it returns true, including when the thread is bound to a different
    // session than the handle.
    FundSession inUseSession = FundSession.sessionOfCurrentThread();
    // Fails when the current thread has no session but the handle has one
    if (inUseSession != session && inUseSession == null) throw new VException(
        9814);
    return true;
  }

}
