package com.bralevo.connector.common;

import com.bralevo.connector.jvi.spi.DefaultJCAXAResourceImpl;
import com.bralevo.connector.spi.JCAXAResource;

import java.util.Map;

import javax.resource.ResourceException;
import javax.transaction.xa.XAResource;

/**
 * DefaultConfigManager is a default implementation of the ConfigManager
 * interface. This class is responsible for creating a default instance of
 * the JCAXAResource.
 *
 */
public class DefaultConfigManager implements ConfigManager {

    /**
     * Register an XAResource with the XA transaction manager.
     *
     * @param resName A unique name for the resource.
     * @param xaRes A XAResource implementation.
     * @exception ResourceException
     */
    public void registerResource(String resName, XAResource xaRes)
            throws ResourceException {
        // do nothing
    }

    /**
     * Get an implementation of the JCAXAResource.
     *
     * @param configProps A list of configuration properties specified.
     * @return An implementation instance of the JCAXAResource interface.
     * @exception ResourceException
     */
    public JCAXAResource getJCAXAResource(Map configProps)
            throws ResourceException {

        // Builds a fresh DefaultJCAXAResourceImpl on every call; nothing is cached or shared
        // between callers.
        JCALog.verbose("XA", "DefaultConfigManager",
                "Initializing default JCAXAResource impl");
        JCAXAResource jcaXARes = null;
        jcaXARes = new DefaultJCAXAResourceImpl();
        // initialize must run before the resource is handed out, so the caller receives it already
        // configured from configProps.
        jcaXARes.initialize(configProps);
        return jcaXARes;
    }

}
