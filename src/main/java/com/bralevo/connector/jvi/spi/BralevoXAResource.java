package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.spi.JCAXAResource;
import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;
import com.bralevo.xa.SessionPool;
import com.bralevo.xa.VXAResource;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Extends VXAResource and adds behaviour required to perform ZapObjects
 * operation.
 */
public class BralevoXAResource extends VXAResource {

    private ResourceUsage resUsage;
    private JCAXAResource jcaXARes;

    /**
     * Creates a new XAResource instance.
     * 
     * @param jcaXARes
     *            resource whose transaction state is updated
     * @param sessionPool
     *            pool of sessions used by the XA resource
     * @param resUsage
     *            decides when the ZapThreshold has been reached
     */
    public BralevoXAResource(JCAXAResource jcaXARes, SessionPool sessionPool, ResourceUsage resUsage) {

        // Both resUsage and jcaXARes are dereferenced in XA calls, so neither may be null;
        // resUsage must also be a ResourceUsageImpl, because it is cast.
        super(sessionPool);
        this.resUsage = resUsage;
        this.jcaXARes = jcaXARes;

    }

    /**
     * Start the work on behalf of a transaction branch.
     * 
     * @param xid
     *            Global transcaction identifier
     * @param flags
     *            XA flags
     * @exception javax.transaction.xa.XAException
     *                Indicates start failed
     */
    public void start(Xid xid, int flags) throws XAException {
        try {
            super.start(xid, flags);
            JCALog.debug("XA", "BralevoXAResource", " start method with XID= "
                    + VXAUtil.printXid(xid) + ", FLAGS= "
                    + VXAUtil.printTMFlag(flags));
            // Marked only after super.start succeeds, so a failed start leaves the state
            // unchanged.
            jcaXARes.setInCurrentTx(true);
        } catch (XAException xe) {
            JCALog.verbose("XA", "BralevoXAResource",
                    " failure in xa_start, XID= " + VXAUtil.printXid(xid)
                            + ", FLAGS= " + VXAUtil.printTMFlag(flags)
                            + ". Exception : " + xe.getMessage());
            throw xe;
        }

        // The session is looked up after start so the one bound to this xid is found.
        FundSession session = getSessionPool().get(xid);
        // Zapping happens only on a fresh start; on a join or resume the work already in progress
        // is kept. The threshold is checked only for such starts, so a timeout or count reset
        // happens only here.
        if ((flags == XAResource.TMNOFLAGS)
                && (((ResourceUsageImpl) resUsage).afterCommit())) {

            // Only TransSession supports zapObjectsExcept; other session types skip cleanup,
            // although the threshold has already been reset.
            if (session instanceof TransSession) {
                JCALog
                        .debug("XA", "BralevoXAResource",
                                "ZapThreshold reached , calling zapObjectsExcept in start");

                // The exception array holds only a new dummy object, so in effect every cached
                // object is zapped before the heap is compacted.
                Object obj[] = new Object[1];
                obj[0] = new Object();

                ((TransSession) session).zapObjectsExcept(obj, false);
                session.freeSegments();
                session.compactHeap();
            }
        }
    }

    /**
     * Ends the work performed on behalf of a transaction branch.
     * 
     * @param xid
     *            Global transcaction identifier
     * @param flags
     *            XA flags
     * @exception javax.transaction.xa.XAException
     *                An error has occurred.
     */
    public void end(Xid xid, int flags) throws XAException {
        try {
            super.end(xid, flags);
            JCALog.debug("XA", "BralevoXAResource", " end method with XID= "
                    + VXAUtil.printXid(xid) + ", FLAGS= "
                    + VXAUtil.printTMFlag(flags));
        } catch (XAException xe) {
            JCALog.verbose("XA", "BralevoXAResource",
                    " failure in xa_end, XID= " + VXAUtil.printXid(xid)
                            + ", FLAGS= " + VXAUtil.printTMFlag(flags)
                            + ". Exception : " + xe.getMessage());
            throw xe;
        }
    }

    /**
     * Commit the global transaction specified by xid.
     * 
     * @param xid
     *            Global transcaction identifier
     * @param onePhase
     *            true if the resource manager should use a one-phase commit
     *            protocol to commit the work done on behalf of xid.
     * @exception javax.transaction.xa.XAException
     *                An error has occurred.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        try {
            // Counted only after a successful commit; a failure leaves the counter and transaction
            // flag unchanged.
            super.commit(xid, onePhase);
            JCALog.debug("XA", "BralevoXAResource",
                    " commit method with XID= " + VXAUtil.printXid(xid)
                            + ", onePhase= " + onePhase);
            ((ResourceUsageImpl) resUsage).incrementTx();
            jcaXARes.setInCurrentTx(false);
        } catch (XAException xe) {
            JCALog.verbose("XA", "BralevoXAResource",
                    " failure in commit, XID= " + VXAUtil.printXid(xid)
                            + ", CommitOnePhase= " + onePhase
                            + ". Exception : " + xe.getMessage());
            throw xe;
        }
    }

    /**
     * Inform the resource manager to roll back work done on behalf of a
     * transaction branch
     * 
     * @param xid
     *            Global transcaction identifier
     * @exception javax.transaction.xa.XAException
     *                An error has occurred.
     */

    public void rollback(Xid xid) throws XAException {
        try {
            // Rollbacks count toward the NUMTX threshold just like commits.
            super.rollback(xid);
            JCALog.debug("XA", "BralevoXAResource",
                    " rollback method with XID= " + VXAUtil.printXid(xid));
            ((ResourceUsageImpl) resUsage).incrementTx();
            jcaXARes.setInCurrentTx(false);

        } catch (XAException xe) {
            JCALog.verbose("XA", "BralevoXAResource",
                    " failure in rollback, XID= " + VXAUtil.printXid(xid)
                            + ". Exception : " + xe.getMessage());
            throw xe;
        }
    }
}
