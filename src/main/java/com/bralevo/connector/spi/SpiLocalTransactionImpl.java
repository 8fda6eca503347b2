package com.bralevo.connector.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.LocalTransactionImpl;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.LocalTransactionException;
import javax.resource.spi.ManagedConnection;

/**
 * A Local Transaction implementation for the LocalManagedConnectionImpl.
 */
public class SpiLocalTransactionImpl implements LocalTransaction
{

	/**
 	 * ManagedConnection for this LocalTransaction
 	 */
	private ManagedConnection mc;

	/**
 	* LocalTransactionImpl for managing the transactions in Local Resources.
 	* @see LocalTransactionImpl
 	*/
	private LocalTransactionImpl localTx;

	/**
 	 * Constructs a SpiLocalTransactionImpl instance with the specified ManagedConnection and LocalResource
 	 * which is used by the methods of this class to pass arguments to the LocalResource.
 	 * @param mc ManagedConnection for this LocalTransaction
 	 * @param localRes the <code>LocalResource</code> to pass arguments
 	 */
	public SpiLocalTransactionImpl(ManagedConnection mc, LocalResource localRes)
	{
		this.mc = mc;
        if (localRes == null) {
            // Checked before delegating so a missing Resource fails here and not on the first
            // begin.
            throw new RuntimeException(ErrorConstants.getErrorString(14031));
        }
        localTx = new LocalTransactionImpl(mc, localRes, false);
	}

	/**
 	 * starts the local Transaction through the LocalTransactionImpl
 	 * @see LocalTransactionImpl
 	 */
	public void begin() throws ResourceException
	{
		// Nested transactions are refused: begin while already in a transaction throws.
		if (((AbstractManagedConnection)mc).getInCurrentTx())
		{
			throw new LocalTransactionException
				(ErrorConstants.getErrorString(14022, toString()), "14022");
		}
		localTx.begin();
		//mark the ManagedConnection as in the current transaction
		((AbstractManagedConnection)mc).setInCurrentTx(true);
		return;
	}

	/**
 	 * commits the current local Transaction through the LocalTransactionImpl
 	 * @see LocalTransactionImpl
 	 */
	public void commit() throws ResourceException
	{
		// Commit without a begun transaction throws instead of committing nothing.
		if (!((AbstractManagedConnection)mc).getInCurrentTx())
		{
			throw new LocalTransactionException
				(ErrorConstants.getErrorString(14020, toString()), "14020");
		}
		localTx.commit();
		//mark the ManagedConnection as no longer in the current transaction
		((AbstractManagedConnection)mc).setInCurrentTx(false);
		return;
	}


	/**
 	 * rolls back the current local Transaction through the LocalTransactionImpl
 	 * @see LocalTransactionImpl
 	 */
	public void rollback() throws ResourceException
	{
		if (!((AbstractManagedConnection)mc).getInCurrentTx())
		{
			throw new LocalTransactionException
				(ErrorConstants.getErrorString(14020, toString()), "14020");
		}
		localTx.rollback();
		//mark the ManagedConnection as no longer in the current transaction
		((AbstractManagedConnection)mc).setInCurrentTx(false);
		return;
	}

	public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString()).append(" javax.resource.spi.ManagedConnection=").append(mc);
        return strBuffer.toString();
	}

} // end of class SpiLocalTransactionImpl
