/*
 * Partition name plus volumes; both constructors keep only pVols[0], so numvols is always 1 and an
 * empty array fails.
 */
package com.bralevo.fund;

public class PartitionInfo {

    String name;
    int numvols;
    String[] vols;

    public PartitionInfo(String[] pVols) {
	this.name = "cls_ptn_0";
	this.numvols = 1;
	this.vols = new String[1];
	this.vols[0] = pVols[0];
    }

    public PartitionInfo(String pName, int nvols, String[] pVols) {
	this.name = pName;
	this.numvols = 1;
	this.vols = new String[1];
	this.vols[0] = pVols[0];
    }

}
