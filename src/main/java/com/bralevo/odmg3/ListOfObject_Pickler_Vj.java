package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

/**
 * Pickler for ListOfObject; all attributes are inherited from VCollection.
 */
public class ListOfObject_Pickler_Vj
  extends VCollection_Pickler_Vj {
/* JOD - pickling and unpickling functions inherited from VCollection */

  public void pseudoConstruct(Session session) {
    /*pseudoConstruct all the subpickler-s*/
    pseudoConstructSubs(session);


  }

  /**
   * Builds an instance from its handle during unpickling.
   */
  public Jod newInstance(Handle handle) {
    return new ListOfObject(handle);
  }
}
