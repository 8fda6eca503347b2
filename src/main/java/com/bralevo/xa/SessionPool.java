package com.bralevo.xa;

import com.bralevo.fund.FundSession;

/**
 * Defines an interface to a collection of BralevoSessions.  This is the
 * interface used by XA objects to connect to the database.
 */
public interface SessionPool {

    /**
     * Returns a session removed from the pool; callers hand it back with release().
     */
    public FundSession get();

    public FundSession get(Object key);

    public void release(FundSession session);

}
