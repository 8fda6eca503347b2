/*
 * Holds the outcome of a comparison as an integer status plus three Vectors, loidsDB1, loidsDB2
 * and loidsByValue, which callers read back through getters.
 */
package com.bralevo.util;

import java.util.Vector;

public class DBCompareResult {

    Vector loidsDB1;
    Vector loidsDB2;
    Vector loidsByValue;
    /**
     * Both constructors overwrite this, so the -1 default is never seen through getStatus.
     */
    int status = -1;


    /**
     * Leaves all three Vectors null, so their getters return null for a status-only result.
     */
    public DBCompareResult(int status) {
        this.status = status;
        this.loidsDB1 = null;
        this.loidsDB2 = null;
        this.loidsByValue = null;
    }


    public DBCompareResult(int status, Vector loidsDB1, Vector loidsDB2, Vector lByV) {
        this.status = status;
        this.loidsDB1 = loidsDB1;
        this.loidsDB2 = loidsDB2;
        this.loidsByValue = lByV;
    }


    public Vector getLoidsDB1() {
        return this.loidsDB1;
    }


    public Vector getLoidsDB2() {
        return this.loidsDB2;
    }


    public Vector getLoidsByValue() {
        return this.loidsByValue;
    }


    public int getStatus() {
        return this.status;
    }

}
