package com.bralevo.connector.jvi.spi;

/**
 * Tells a resource after each transaction whether the ZapThreshold for clearing cached objects has
 * been reached.
 */
public interface ResourceUsage {
    
/* tells whether the resource usage threshold has been reached */    
    
    public boolean afterCommit();

}
