package com.bralevo.xa;

import javax.transaction.xa.Xid;

/**
 * The XID class is a unique identifier of a transaction. It is then passed
 * down to the DBMS by the transaction manager.
 */
public class VXid implements Xid {
    
    /**
     * The xid is stored as one array with the global transaction id first and the branch qualifier
     * right after it.
     */
    private int     formatId           = 0;
    private int     gtridLength        = 64;
    private int     bqualLength        = 64;
    private byte[]  data               = null;
    
    public VXid(int formatId, int gtridLength, int bqualLength, byte[] data) {
        this.formatId = formatId;
        this.gtridLength = gtridLength;
        this.bqualLength = bqualLength;
        // Copies exactly gtridLength + bqualLength bytes; a shorter array makes arraycopy throw
        // IndexOutOfBoundsException.
        this.data = new byte[gtridLength+bqualLength];
        System.arraycopy(data, 0, this.data, 0, this.data.length);
    }

    /**
     * Copy the format id, global transaction id and branch qualifier of
     * another Xid.
     */
    public VXid(Xid xid) {
        this.formatId = xid.getFormatId();
        byte[] gtrid = xid.getGlobalTransactionId();
        byte[] bqual = xid.getBranchQualifier();
        gtridLength = gtrid.length;
        bqualLength = bqual.length;
        // With a 4-byte gtrid and a 2-byte bqual, data holds 6 bytes and the bqual starts at index
        // 4.
        data = new byte[gtrid.length + bqual.length];
        System.arraycopy(gtrid, 0, data, 0, gtrid.length);
        System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
    }

    public int getFormatId() {
        return formatId;
    }

    /**
     * Retrieve the globaltransaction id which is used to uniquely identify
     * the transaction.
     */
    public byte[] getGlobalTransactionId() {
        byte[] gtrid = new byte[gtridLength];
        for (int i = 0; i < gtridLength; i++) {
            gtrid[i] = data[i];
        }
        return gtrid;
    }

    /**
     * Retrieve the Branch Qualifier of this XID
     */
    public byte[] getBranchQualifier() {
        byte[] bqual = new byte[bqualLength];
        for (int i = 0; i < bqualLength; i++) {
            bqual[i] = data[gtridLength + i];
        }
        return bqual;
    }
    
    @Override
    public int hashCode() {
        // Sums signed bytes onto the format id, so equal xids get equal codes; for format 1 with
        // bytes {1, -1}, the code is 1.
        int code = formatId;
        for (int i = 0; i < data.length; i++) {
            code += data[i];
        }
        return code;
    }
    
    // These are really strict but should be fine.
    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        // Only VXid instances compare equal, so another Xid class with the same contents gives
        // false.
        if (!(object instanceof VXid)) return false;
        VXid xid = (VXid)object;
        if (formatId != xid.formatId) return false;
        if (gtridLength != xid.gtridLength) return false;
        if (bqualLength != xid.bqualLength) return false;
        // Safe only because equal lengths were checked first, which makes both arrays the same
        // size.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != xid.data[i]) return false;
        }
        return true;
    }

}
