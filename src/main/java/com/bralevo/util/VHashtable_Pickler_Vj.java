/*
 * Describes how a VHashtable's fields are stored by the persistence layer. newInstance makes a
 * VHashtable bound to a given handle. pseudoConstruct first runs the superclass setup and
 * checkForSuper, then starts a new attribute table. It then creates one session attribute per
 * field and registers each one with a JVM type descriptor.
 */
package com.bralevo.util;

import com.bralevo.fund.AttrByteArray;
import com.bralevo.fund.AttrFloat;
import com.bralevo.fund.AttrHandleArray;
import com.bralevo.fund.AttrInt;
import com.bralevo.fund.AttrIntArray;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.CapableWithHash_Pickler_Vj;
import com.bralevo.trans.Jod;

import java.util.Hashtable;

public class VHashtable_Pickler_Vj extends CapableWithHash_Pickler_Vj {

    public AttrInt capacity;
    public AttrIntArray hashCodes;
    public AttrHandleArray keys;
    public AttrFloat loadFactor;
    public AttrByteArray serial;
    public AttrInt threshold;
    public AttrHandleArray values;


    public Jod newInstance(Handle handle) {
        return new VHashtable(handle);
    }


    public void pseudoConstruct(Session session) {
        super.pseudoConstruct(session);

        checkForSuper();

        _vj_attrDescs = new Hashtable(10);

        capacity = session.newAttrInt("capacity");
        hashCodes = session.newAttrIntArray("hashCodes");
        keys = session.newAttrHandleArray("keys");
        loadFactor = session.newAttrFloat("loadFactor");
        serial = session.newAttrByteArray("serial");
        threshold = session.newAttrInt("threshold");
        values = session.newAttrHandleArray("elements");

        // Descriptors use JVM syntax: "I" is int, "F" is float, "[B" is a byte array, and "[L...;"
        // is an array of Handle.
        addAttribute("capacity", "I", capacity);
        addAttribute("hashCodes", "[I", hashCodes);
        addAttribute("keys", "[Lcom/bralevo/fund/Handle;", keys);
        addAttribute("loadFactor", "F", loadFactor);
        addAttribute("serial", "[B", serial);
        addAttribute("threshold", "I", threshold);
        // The Java field is named values, but both its session attribute and its registration use
        // the name "elements", so stored data is found under "elements".
        addAttribute("elements", "[Lcom/bralevo/fund/Handle;", values);

    }
}
