package com.bralevo.xa;

import com.bralevo.fund.FundSession;

/**
 * This defines an interface for the creation of FundSessions.  This can
 * be implemented by adapter to support different FundSession implementations.
 * An object implementing this interface should be passed to a SessionPool
 * implementation to contruct a pool of sessions.
 */
public interface SessionFactory {
    
    /**
     * Call to SessionFactory must not return null but may throw any exception.
     * VSessionPool decides how many FundSessions are created, as determined
     * by its max/min parameters.
     */
    public FundSession create();
    
}
