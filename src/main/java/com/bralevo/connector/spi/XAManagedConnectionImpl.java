package com.bralevo.connector.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * The XA transactional implementation of the <tt>ManagedConnection</tt>.
 *
 * <P>This class is instantiated by <tt>ManagedConnection</tt> factory.
 */
public final class XAManagedConnectionImpl extends AbstractManagedConnection {

	private JCAXAResource jcaXARes;
	private LocalResource localRes;
    private LocalTransaction localTx;
    private boolean supportsLocal;

	/**
	 * Constructor.
     * @param mcf + obtained from call to <tt>setupManagedConnection</tt>
     * @param jcaRes the underlying resource which supports transactional
     * behavior (XA).
     * @param localResource the resource used for local transactions.
     * @param supportsLocalTransaction whether local transactions are supported.
     * @param info + knobs for <tt>ManagedConnection</tt>
	 */
	public XAManagedConnectionImpl(ManagedConnectionFactory mcf,
                         JCAXAResource jcaRes,
						 LocalResource localResource,
						 boolean supportsLocalTransaction,
						 ConnectionRequestInfo info) {
        super(mcf, jcaRes, info);
		jcaXARes = jcaRes;
		localRes = localResource;
		supportsLocal = supportsLocalTransaction;
    }

   /**
    * Return a new connection to be used by the client. 
	*/
  	public Object getConnection(Subject subject,ConnectionRequestInfo info)
        throws ResourceException {
               
      // The base call runs first so its checks apply before a new handle is taken from the
      // resource.
      super.getConnection(subject, info);
      
      // A null handle means the previous one was cleaned up or destroyed, so the same-connection
      // count restarts from zero.
      if(connection == null)
   		num_same_conn = 0;			/* Just a precaution. */

      // Each call asks the current resource for a fresh handle and replaces the one held, passing
      // along whether local transactions are allowed.
      connection = super.getResource().getConnection (this, supportsLocal);
      num_same_conn++;
      JCALog.debug("XA",
				   "XAManagedConnectionImpl",
                   " returning connection: "  + connection);
      // Marks the managed connection as in use until cleanup or destroy resets the flag.
      clean = false;
      return connection;
  	}

   /**
	* Explicitly called to destroy a ManagedConnection. Closes the
	* connection, if it has not yet been closed or cleaned up.
	*/
   public void destroy()throws ResourceException {
      JCALog.debug("JCA",
				   "XAManagedConnectionImpl",
                   " destroy method called");

      // Destroy is idempotent: a second call returns without touching the resource again.
      if (isDestroyed())
          return;

      JCALog.verbose("JCA",
				   "XAManagedConnectionImpl",
                   " destroying ManagedConnection: " + this.toString());
      super.getResource().destroy();
	  // The handle is dropped so a later getConnection starts the count again.
	  connection  = null;				/* Value of connection does not have
											to be modified explicitly if none
											of the methods to destroy the 
											connection within the resource use
											it. */
      setDestroyed(true);
      clean = true;
      return;
    } 

   /**
	* Called by the ConnectionManager when the application calls a
	* close() on the Connection object obtained through this
	* ManagedConnection. This cleans up the "connection" held inside
	* this ManagedConnection.
	*/
   public void cleanup () throws ResourceException {  
      JCALog.debug("JCA",
				   "XAManagedConnectionImpl",
                   " cleanup method called");

      // Cleanup on a destroyed connection fails here, unlike destroy, which silently returns.
      checkIfDestroyed();                                   

      JCALog.verbose("JCA",
				   "XAManagedConnectionImpl",
                   " cleaning up ManagedConnection: " + this.toString());
      super.getResource().cleanup();
	  connection  = null;				/* Value of connection does not have
											to be modified explicitly if none
											of the methods to cleanup the 
											connection within the resource use
											it. */
      clean = true;
      return; 
   	} 
    
    /**
     * Get an instance of <tt>XAResource</tt> for this 
     * <tt>ManagedConnection</tt>.
	 *
     * @return an instance of the <tt>XAResource</tt>
	 */ 
    public XAResource getXAResource() throws ResourceException {
		checkIfDestroyed();

		JCALog.debug("XA",
				   "XAManagedConnectionImpl",
                   " returning XAResource");  
		// Switches the current resource to the XA one, so later getConnection, cleanup and destroy
		// calls act on it.
		super.setResource(jcaXARes);
        return ((JCAXAResource)super.getResource()).getXAResource();
    }

   /**
    * Get an instance of <tt>LocalTransaction</tt> for this 
    * <tt>ManagedConnection</tt>.
    * 
    * @return an instance of <tt>LocalTransaction</tt>
	*/ 
    public LocalTransaction getLocalTransaction()throws ResourceException {
		checkIfDestroyed();

		// Fails with error 14013 when the factory built this connection without local transaction
		// support.
		if(!(supportsLocal)) {
	 	 	throw new NotSupportedException(ErrorConstants.getErrorString(
					14013, 
					toString()),"14013");
		}

      	// The local transaction is created once and reused for every later call.
      	if(localTx == null) 
		{
			localTx = new SpiLocalTransactionImpl(this, localRes);
	  	}

		JCALog.debug("LOCAL",
				  "LocalManagedConnectionImpl",
				  " returning local transaction for ManagedConnection: " +
				  this.toString());

       	// Switches the current resource to the local one; whichever of getXAResource or
       	// getLocalTransaction ran last decides the resource used afterwards.
       	super.setResource(localRes);
       	return localTx;
    }
	
	public String toString()
	{
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(super.toString()).append(
						" com.bralevo.connector.spi.Resource=").append(
						super.getResource());
	    return strBuffer.toString();
    }
}
