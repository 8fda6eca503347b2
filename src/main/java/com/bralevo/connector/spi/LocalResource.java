package com.bralevo.connector.spi;

import javax.resource.ResourceException;

/**
 * An interface which the actual resources supporting Local transactions
 * should implement. These are to be used with a
 * LocalManagedConnectionImpl.
 */
public interface LocalResource extends Resource {

	/**
	 * Local Resources supporting Local transactions should start the Local Transaction
	 * @see <code>SpiLocalTransactionImpl</code> for usage. 
	 * @throws ResourceException e <code>ResourceException</code>
	 */
	public void begin() throws ResourceException;
	
	/**
	 * Local Resources supporting Local transactions should commit the Local Transaction
	 * @see <code>SpiLocalTransactionImpl</code> for usage. 
	 * @throws ResourceException e <code>ResourceException</code>
	 */
	public void commit() throws ResourceException;
	
	/**
	 * Local Resources supporting Local transactions should rollback the Local Transaction
	 * @see <code>SpiLocalTransactionImpl</code> for usage. 
	 * @throws ResourceException e <code>ResourceException</code>
	 */
	public void rollback() throws ResourceException;
	
}//end of the class
