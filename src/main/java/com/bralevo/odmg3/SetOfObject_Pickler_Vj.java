/*
 * Describes SetOfObject's stored layout, which is VCollection's attributes plus an int array of
 * element hash codes, and builds a SetOfObject from a handle when one is loaded.
 */
package com.bralevo.odmg3;

import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

public class SetOfObject_Pickler_Vj extends VCollection_Pickler_Vj {
    AttrIntArray hashCodes;

    @Override // com.bralevo.trans.Pickler
    public void pseudoConstruct(Session session) {
        pseudoConstructSubs(session);
        hashCodes = session.newAttrIntArray("hashCodes");
        addAttribute("hashCodes", "[I", hashCodes);
    }

    @Override // com.bralevo.odmg3.VCollection_Pickler_Vj, com.bralevo.trans.Pickler
    public Jod newInstance(Handle handle) {
        return new SetOfObject(handle);
    }
}
