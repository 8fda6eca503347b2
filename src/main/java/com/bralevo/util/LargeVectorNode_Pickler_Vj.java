/*
 * Describes how a LargeVectorNode is stored: its loids array goes into the single "elements"
 * handle-array attribute, and newInstance rebuilds a node from a stored handle.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;
import com.bralevo.trans.Pickler;

import java.util.Hashtable;

public class LargeVectorNode_Pickler_Vj extends Pickler {

    public AttrHandleArray elements;

    public Jod newInstance(Handle h) {
        return new LargeVectorNode(h);
    }

    public void pseudoConstruct(Session session) {
        checkForSuper();
        _vj_attrDescs = new Hashtable(1);
        // The attribute stays null until pseudoConstruct runs, so the node pickle methods depend
        // on this call having happened first.
        elements = session.newAttrHandleArray("elements");
        addAttribute("elements", "[Lcom/bralevo/fund/Handle;", elements);
    }
}
