package com.bralevo.odmg3;

import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

public class MapOfObject_Pickler_Vj
  extends VMap_Pickler_Vj {

  /**
   * Stores each entry's hash code as an int array attribute.
   */
  AttrIntArray hashCodes;

/* JOD - pickling and unpickling functions inherited from VMap_Pickler_Vj */

  public void pseudoConstruct(Session session) {
    /*pseudoConstruct all the subpickler-s*/
    pseudoConstructSubs(session);

    /* called for all the attributes */
    hashCodes = session.newAttrIntArray("hashCodes");
    // "[I" is the JVM type descriptor for int[].
    addAttribute("hashCodes",                "[I",                                    hashCodes);


  }

  /**
   * Rebuilds a MapOfObject from its handle.
   */
  public Jod newInstance(Handle handle) {
    return new MapOfObject(handle);
  }
}
