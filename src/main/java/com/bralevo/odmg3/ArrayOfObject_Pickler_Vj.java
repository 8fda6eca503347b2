package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

/**
 * Pickler for ArrayOfObject; all attributes come from the VCollection pickler.
 */
public class ArrayOfObject_Pickler_Vj
  extends VCollection_Pickler_Vj {
/* JOD - pickling and unpickling functions inherited from VCollection */

  public void pseudoConstruct(Session session) {
    /*pseudoConstruct all the subpickler-s*/
    pseudoConstructSubs(session);
  }

  /**
   * Builds the instance from its handle for unpickling.
   */
  public Jod newInstance(Handle handle) {
    return new ArrayOfObject(handle);
  }
}
