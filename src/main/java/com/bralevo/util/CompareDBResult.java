/*
 * Holds one comparison result: a description plus an oid, which the one-argument constructor
 * leaves null.
 */
package com.bralevo.util;

public class CompareDBResult {

    String oid;
    String desc;

    public CompareDBResult(String d) {
        oid  = null;
        desc = d;
    }

    public CompareDBResult(String l, String d) {
        oid  = l;
        desc = d;
    }

    public String getOid() {
        return oid;
    }

    public String getDesc() {
        return desc;
    }
}
