/*
 * Wraps an Enumeration and passes each element to TransSession.checkIfJodIsHollowDeleted before
 * returning it. TrackedHashtable uses it for keys() and elements().
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Enumeration;

public class TrackedEnumeration implements Enumeration {

    protected Enumeration enu;
    protected final Jod owner;

    public TrackedEnumeration(Enumeration en, Jod o) {
        enu = en;
        owner = o;
    }

    public boolean hasMoreElements() {
        return enu.hasMoreElements();
    }

    public Object nextElement() {
        Object obj = enu.nextElement();
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }
}
