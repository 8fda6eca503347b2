/*
 * Describes VVector's persistent layout to the session: newInstance wraps a Handle in a VVector,
 * and pseudoConstruct builds and registers the four attribute accessors, which stay null until it
 * has run.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.CapableWithHash_Pickler_Vj;
import com.bralevo.trans.Jod;

import java.util.Hashtable;

public class VVector_Pickler_Vj extends CapableWithHash_Pickler_Vj {
    public Jod newInstance(Handle handle) {
        return new VVector(handle);
    }

    public void pseudoConstruct(Session session) {
        super.pseudoConstruct(session);
        checkForSuper();
        _vj_attrDescs = new Hashtable(6);

        increment = session.newAttrInt("increment");
        count = session.newAttrInt("count");
        elements = session.newAttrHandleArray("elements");
        serial = session.newAttrByteArray("serial");

        addAttribute("increment", "I", increment);
        addAttribute("count", "I", count);
        addAttribute("elements", "[Lcom/bralevo/fund/Handle;", elements);
        addAttribute("serial", "[B", serial);

    }

    public AttrInt increment;
    public AttrInt count;
    public AttrHandleArray elements;
    public AttrByteArray serial;
}
