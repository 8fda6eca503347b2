/*
 * MLoid holds a long, guts, and the session that reads and sets it; conversions between a LOID and
 * a handle, a string or bytes are all done by that session's methods. Equality and hashing look
 * only at guts.
 */
package com.bralevo.fund;

final class MLoid
  implements Loid
{

  long guts;
  MSession session;

  public MLoid()
  {
    guts = 0;
    session = null;
  }

  public MLoid(MSession s)
  {
    guts = 0;
    session = s;
  }

  public MLoid(MLoid that)
  {
    // A null argument yields an empty MLoid with no session.
    this(that == null ? null : that.session);
    if (that == null)
    {
      guts = 0;
    }
    else
    {
      guts = that.guts;
    }
  }

  public MLoid(Handle handle)
  {
    this((MSession)(handle.session()), handle);
  }

  public MLoid(MSession ses, Handle handle)
  {
    this(ses);
    session.setLoidFromHandle(this, (MHandle)(handle));
  }

  public MLoid(MSession ses, String loid)
  {
    this(ses);
    session.setLoidFromString(this, loid);
  }

  public MLoid(MSession ses, byte[] loid)
  {
    this(ses);
    session.setLoidFromByteArray(this, loid);
  }

  public Handle asHandle(Session ses)
  {
    MHandle newHandle = new MHandle((MSession)(ses));
    // The new handle is bound to ses, but the conversion runs in this MLoid's own session.
    return session.returnHandleFromLoid(this, newHandle);
  }

  public byte[] asByteArray()
  {
    return session.returnByteArrayFromLoid(this);
  }

  public String asString()
  {
    return session.returnStringFromLoid(this);
  }

  public void setFromHandle(Handle handle)
  {
    session.setLoidFromHandle(this, (MHandle)(handle));
  }

  public void setFromByteArray(byte[] loid)
  {
    session.setLoidFromByteArray(this, loid);
  }

  public void setFromString(String loid)
  {
    session.setLoidFromString(this, loid);
  }

  public boolean equals(Object that)
  {
    // The session is ignored, so LOIDs from different sessions with equal guts are equal.
    return that != null && that instanceof MLoid && guts == (((MLoid)(that)).guts);
  }

  public String toString()
  {
    return asString();
  }

  public int hashCode()
  {
    // Folds high bits into the int; for example, a guts of 1024 gives 1024 + 1 + 0, which is 1025.
    return (int)(guts + (guts >> 10) + (guts >> 32));
  }

  /**
   * A shared empty instance with guts 0 and no session.
   */
  public static final MLoid NULL = new MLoid();

}
