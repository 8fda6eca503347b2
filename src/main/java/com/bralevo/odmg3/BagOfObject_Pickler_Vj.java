package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

/**
 * Pickler for BagOfObject; its attributes are inherited from VCollection.
 */
public class BagOfObject_Pickler_Vj
  extends VCollection_Pickler_Vj {
/* JOD - pickling and unpickling functions inherited from VCollection */

  public void pseudoConstruct(Session session) {
    /*pseudoConstruct all the subpickler-s*/
    pseudoConstructSubs(session);


  }

  /**
   * Re-creates a BagOfObject from its handle.
   */
  public Jod newInstance(Handle handle) {
    return new BagOfObject(handle);
  }
}
