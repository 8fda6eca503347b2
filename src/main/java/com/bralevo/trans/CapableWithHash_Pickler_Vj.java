package com.bralevo.trans;

import com.bralevo.fund.AttrInt;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;

import java.util.Hashtable;

/**
 * Pickler for CapableWithHash
 */
public class CapableWithHash_Pickler_Vj extends Pickler {
    /**
     * Descriptor for attribute _vj_hashCode
     */
    public AttrInt _vj_hashCode;

    /**
     * No instance may be created from this pickler.
     */
    public Jod newInstance(Handle ch) {
        // The class is abstract, so only subclass picklers may create instances.
        throw new VInternalError();
    }

    /**
     * Initializes the attribute descriptors of this pickler.
     */
    public void pseudoConstruct(Session session)
    {
        // Runs before the descriptor table is replaced here.
        checkForSuper();

        // begin instantiation code
        _vj_attrDescs = new Hashtable(1);
        // begin attribute initialization code
        _vj_hashCode  = session.newAttrInt("_vj_hashCode");
        // Maps the persistent name "_vj_hashCode" to the Java field name "hashCode".
        addAttribute("_vj_hashCode", "hashCode", _vj_hashCode);
        // end instantiation code
    }

}
