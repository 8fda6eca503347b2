package com.bralevo.trans;

import com.bralevo.fund.Attr;

/**
 * Pairs a Java type name with its attribute descriptor.
 */
public class AttrInfo {
    String javaType;
    Attr attrValue;

    public AttrInfo(String jt, Attr av)
    {
        javaType = jt;
        attrValue = av;
        // The descriptor is told its Java type at construction, so a null descriptor fails here
        // with a NullPointerException.
        attrValue.setInfo(javaType);
    }

    public String getJavaType() { return javaType;}
    public Attr getAttrValue() { return attrValue; }
}
