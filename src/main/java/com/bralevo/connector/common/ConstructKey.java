package com.bralevo.connector.common;

import javax.transaction.xa.Xid;

/**
 * ConstructKey which is a composite of Xid and MCFHashCode.
 *
 */
public class ConstructKey {
    /**
     * Key for a transaction branch scoped to one managed connection factory: equal only when both
     * the Xid and the hash code match.
     */
    private Xid xid;
    private int mcfHashCode;

    public ConstructKey(Xid xid, int mcfHashCode) {
        this.xid = xid;
        this.mcfHashCode = mcfHashCode;
    }

    public Xid getXid() {
        return xid;
    }

    public int getHashCode() {
        return mcfHashCode;
    }

    /**
     * equals and hashCode both use the Xid and the hash code, so two equal keys land in the same
     * bucket of a hash-based map.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof ConstructKey) {
            ConstructKey cKey = (ConstructKey) obj;
            return isEqual(xid, cKey.xid) && mcfHashCode == cKey.mcfHashCode;
        }
        return false;
    }

    public int hashCode() {
        return 31 * (xid == null ? 0 : xid.hashCode()) + mcfHashCode;
    }

    /**
     * Null-tolerant comparison: two null Xids count as equal, a null and a non-null Xid never do.
     */
    private boolean isEqual(Object obj1, Object obj2) {
        if (obj1 == null)
            return (obj2 == null);
        else
            return obj1.equals(obj2);
    }
}
