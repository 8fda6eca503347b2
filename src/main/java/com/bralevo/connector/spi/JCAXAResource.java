package com.bralevo.connector.spi;

import javax.transaction.xa.XAResource;

/**
 * An interface which the actual XAResource returning
 * resources would implement. These are to be used
 * with the XAManagedConnectionImpl.
 */
public interface JCAXAResource extends Resource {
	
	/**
	 * Supplies the XAResource that an XA ManagedConnection hands to the transaction manager.
	 */
	public XAResource getXAResource();

}//end of the class
