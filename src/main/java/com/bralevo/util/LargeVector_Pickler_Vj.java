/*
 * Extends the node pickler with seven int attributes holding LargeVector's tree bookkeeping, which
 * LargeVector's pickle and unpickle methods write and read beside the inherited "elements" array.
 * The oid field has no attribute here, so it is not stored through this pickler. newInstance
 * rebuilds a LargeVector from a stored handle.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrInt;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;

import java.util.Hashtable;

public class LargeVector_Pickler_Vj extends LargeVectorNode_Pickler_Vj {

    AttrInt capacity;
    AttrInt count;
    AttrInt hash;
    AttrInt height;
    AttrInt node_size;
    AttrInt root_max;
    AttrInt root_size;

    public Jod newInstance(Handle h) {
        return new LargeVector(h);
    }

    public void pseudoConstruct(Session session) {
        // The superclass registers "elements" first, because LargeVector's pickle methods write
        // the node data before their own fields.
        super.pseudoConstruct(session);
        checkForSuper();
        _vj_attrDescs = new Hashtable(16);

        capacity = session.newAttrInt("capacity");
        count = session.newAttrInt("count");
        hash = session.newAttrInt("hash");
        height = session.newAttrInt("height");
        node_size = session.newAttrInt("node_size");
        root_max = session.newAttrInt("root_max");
        root_size = session.newAttrInt("root_size");

        // Each name and "I" type descriptor matches an int field of LargeVector.
        addAttribute("capacity", "I", capacity);
        addAttribute("count", "I", count);
        addAttribute("hash", "I", hash);
        addAttribute("height", "I", height);
        addAttribute("node_size", "I", node_size);
        addAttribute("root_max", "I", root_max);
        addAttribute("root_size", "I", root_size);
    }
}
