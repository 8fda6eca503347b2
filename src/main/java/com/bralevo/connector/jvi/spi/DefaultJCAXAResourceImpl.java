package com.bralevo.connector.jvi.spi;

import java.util.Map;

import javax.resource.spi.ResourceAdapterInternalException;
import javax.transaction.xa.XAResource;

/**
 * The JCAXAResource that the DefaultConfigManager creates: its XAResource works on the one session
 * of this resource.
 */
public class DefaultJCAXAResourceImpl extends AbstractJCAXAResource {

    /**
     * Creates the session, then the XAResource over it, which opens XA on the session.
     */
    public void initialize(Map map) throws ResourceAdapterInternalException {
        // super creates the session, which the XAResource below needs, so it must come first.
        super.initialize(map);
        // The pool holds only this resource's session.
        xaRes = new BralevoXAResource(this, new SessionPoolImpl(session), resUsage);
    }

    public XAResource getXAResource() {
        return xaRes;
    }
}
