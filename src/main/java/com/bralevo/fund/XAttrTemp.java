/*
 * Pairs an attribute with one value, with one constructor per value type.
 */
package com.bralevo.fund;

/** Holds an attribute together with a value of one of several types. */
class XAttrTemp extends Root { byte b; char c; short s;
    int i; long l; float f; double d; byte[] ba; Object o; MAttr attr;

    /**
     * Each constructor sets attr and one value field; the other fields keep Java defaults, zero or
     * null.
     */
    XAttrTemp(MAttr x, byte y) { attr = x; b = y; }
    XAttrTemp(MAttr x, char y) { attr = x; c = y; }
    XAttrTemp(MAttr x, short y) { attr = x; s = y; }
    XAttrTemp(MAttr x, int y) { attr = x; i = y; }
    XAttrTemp(MAttr x, long y) { attr = x; l = y; }
    XAttrTemp(MAttr x, float y) { attr = x; f = y; }
    XAttrTemp(MAttr x, double y) { attr = x; d = y; }
    XAttrTemp(MAttr x, byte[] y) { attr = x; ba = y; }
    XAttrTemp(MAttr x, Object y) { attr = x; o = y; }
}
