/*
 * Declares the stored attributes of a VCollection: a handle array of element loids and a byte
 * array of serialized contents. pseudoConstruct registers neither, while pseudoConstructSubs
 * registers both and is called by subclasses. newInstance always throws because VCollection is
 * abstract, so subclasses such as SetOfObject_Pickler_Vj override it.
 */
package com.bralevo.odmg3;

import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;
import com.bralevo.trans.Pickler;

import java.util.Hashtable;

public class VCollection_Pickler_Vj extends Pickler {
    AttrHandleArray elements;
    AttrByteArray serial;

    @Override // com.bralevo.trans.Pickler
    public void pseudoConstruct(Session session) {
        checkForSuper();
        this._vj_attrDescs = new Hashtable();
    }

    protected final void pseudoConstructSubs(Session session) {
        checkForSuper();
        this._vj_attrDescs = new Hashtable();
        this.elements = session.newAttrHandleArray("elements");
        this.serial = session.newAttrByteArray("serial");
        addAttribute("elements", "[Lcom/bralevo/fund/Handle;", this.elements);
        addAttribute("serial", "[B", this.serial);
    }

    @Override // com.bralevo.trans.Pickler
    public Jod newInstance(Handle handle) {
        throw new RuntimeException();
    }
}
