/*
 * No-argument construction makes the object persistent in the default database of the current
 * thread's session, throwing VException if none exists; hashCode uses its handle's hashKey.
 */
package com.bralevo.trans;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;

public abstract class Persistent extends Jod {
  public Persistent() {
    TransSession s = (TransSession)FundSession.sessionOfCurrentThread();
    if (s == null) throw new VException(4000);
    s.makePersistent(this, s.getDefaultDatabase());
  }

  public Persistent(Handle h) {
    super(h);
  }

  public int hashCode() {
    return TransSession.jodToHandle(this).hashKey();
  }
}
