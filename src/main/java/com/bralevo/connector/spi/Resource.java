package com.bralevo.connector.spi;

import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;

/**
 * All the resources supported by this JCA Adapter should implement
 * this interface. Which other methods should a Resource implement
 * depends on the Resource type. If it is a LocalResource, then
 * implement LocalResource. If it is an XA resource, it should
 * actually be returning an XAResource so they should implement
 * JCAXAResource. Moreover, if the Resource does support Local transactions
 * and not XA, then it should follow the LocalResource pattern.
 */
public interface Resource {
    
    /**
	 * Used for initializing a Resource with the configuration
	 * properties sent from the MCF, so a Resource can initialize itself.
         * @param properties the configuration properties
	 * @throws ResourceException in case something goes wrong
	 */
	public void initialize(Map properties) throws ResourceException;
    
    /**
	 * It should clean up the Resource after the connection is returned
     * to the pool. The data in the Resource should be cleared so that
     * a new user(ie. new session) can use it
	 * @throws ResourceException in case something goes wrong
	 */
	public void cleanup() throws ResourceException;
    
    /**
	 * It should release the resources being used by the Resource
     * ie. Resource factory and Resource but does not destroy the physical resources
	 * @throws ResourceException in case something goes wrong
	 */
	public void destroy() throws ResourceException;

    /**
	 * returns a user connection object to the object registered with the ManagedConnection
	 * of associated with this Resource or actually creates a user connection object for this ManagedConnection
	 * through the Resource if it is not already registered.
	 * @param mc the ManagedConnection requesting the connection
	 * @param supportsLocal is Local transaction supported
	 * @return an Object for a new connection handle
	 * @throws ResourceException in case something goes wrong
	 */
	public Object getConnection(ManagedConnection mc,
								boolean supportsLocal)
						throws ResourceException;
                
    /**
     * A <code>ManagedConnection</code> may call this method during
     * the handling of connection error or setting a new <code>Object</code>.
	 * If it is not supported, then a ResourceException should be thrown.
     * @param   mc      the current <code>ManagedConnection</code> with which the user connection
	 * object is associated
     * @param   con     the physical connection that this
     *          <code>ManagedConnection</code> sets as an associated connection. The
     *          type of the connection has to match which is supported by the
     *          <code>ManagedConnection</code>. If <code>con</code> is <code>null</code>,
     *          this method will break the previous association.
     * @throws ResourceException generic exception
     */
    public void associateConnection(ManagedConnection mc, Object con) throws ResourceException;
    
    /**
	 * This method checks the validity of the physical connection
     * which this Resource uses.
	 * This is supposed to return true if it is a valid connection and
	 * false if it is not a valid connection. Normally an Exception could
	 * be thrown but this just takes into account the error cases for
	 * physical resources and boolean can be returned by the classes
	 * for checking the valid connection
	 * This is accessed from ManagedConnectionFactory.matchManagedConnections
	 * @return boolean value true if a valid connection, false if not
	 */
	public boolean isValid();
    
    /**
	 * Sets whether in current tx or not
	 * If not supported, then has to be catered for by throwing
	 * an Exception.
	 * @param val whether the resource is in the current transaction
	 */
	public void setInCurrentTx(boolean val);
    
    /**
	 * Gets the inCurrentTx
	 */
	public boolean getInCurrentTx();
    
}//end of the class
