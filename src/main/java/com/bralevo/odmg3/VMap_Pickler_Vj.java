package com.bralevo.odmg3;

import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;
import com.bralevo.trans.Pickler;

import java.util.Hashtable;

/**
 * Describes the stored attributes of a VMap: the key handles, the value handles and the serialized
 * blob.
 */
public class VMap_Pickler_Vj extends Pickler {
    AttrHandleArray keys;
    AttrHandleArray values;
    AttrByteArray serial;

    @Override // com.bralevo.trans.Pickler
    public void pseudoConstruct(Session session) {
        // Registers no attributes itself. Concrete subclasses call pseudoConstructSubs instead.
        checkForSuper();
        // The table is reset on every call, so repeated calls do not accumulate entries.
        this._vj_attrDescs = new Hashtable();
    }

    protected final void pseudoConstructSubs(Session session) {
        checkForSuper();
        // A fresh table discards earlier attributes, so subclasses must add their own afterwards.
        this._vj_attrDescs = new Hashtable();
        // Attributes are created after the reset, so they land in the new table.
        this.keys = session.newAttrHandleArray("keys");
        // The field is named values but the stored attribute is named "elements", as in
        // VHashtable_Pickler_Vj.
        this.values = session.newAttrHandleArray("elements");
        this.serial = session.newAttrByteArray("serial");
        // The names here must match those given to newAttr*: "keys", "elements" and "serial". The
        // descriptors give a Handle array and a byte array.
        addAttribute("keys", "[Lcom/bralevo/fund/Handle;", this.keys);
        addAttribute("elements", "[Lcom/bralevo/fund/Handle;", this.values);
        addAttribute("serial", "[B", this.serial);
    }

    @Override // com.bralevo.trans.Pickler
    public Jod newInstance(Handle handle) {
        // VMap is abstract, so subclass picklers supply the instance.
        throw new RuntimeException();
    }
}
