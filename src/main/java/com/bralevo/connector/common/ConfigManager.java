package com.bralevo.connector.common;

import com.bralevo.connector.spi.JCAXAResource;

import java.io.Serializable;
import java.util.Map;

import javax.resource.ResourceException;
import javax.transaction.xa.XAResource;

/**
 * Interface for ConfigManager class to get or register an XA resource with 
 * the XA enlistment framework.
 *
 */
public interface ConfigManager extends Serializable {

    /**
     * Register an XAResource with the XA transaction manager.
     *
     * @param resName A unique name for the resource.
     * @param xaRes A XAResource implementation.
     * @exception ResourceException
     */
    public void registerResource(String resName, XAResource xaRes)
            throws ResourceException;

    /**
     * Get an implementation of the JCAXAResource.
     *
     * @param configProps A list of configuration properties specified.
     * @return An implementation instance of the JCAXAResource interface.
     * @exception ResourceException
     */
    public JCAXAResource getJCAXAResource(Map configProps)
            throws ResourceException;

}
