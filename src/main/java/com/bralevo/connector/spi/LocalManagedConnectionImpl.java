package com.bralevo.connector.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * An implementation of ManagedConnection for Local JCA transactions.
 */
public final class LocalManagedConnectionImpl extends AbstractManagedConnection {
    
	/**
     * <code>boolean</code> whether the underlying datasource/factory supports local transactions, true if supports, else false
     */
    private boolean supportsLocal;
	
    /**
	 * the <code>LocalResource</code> associated with this LocalManagedConnection
	 */
    private LocalResource localRes;
    
    /**
     * SpiLocalTransactionImpl to be used for managing Local transactions
     * @see SpiLocalTransactionImpl
     */
    private LocalTransaction localTx;
    
    /**
     * Constructs a LocalManagedConnectionImpl instance with the specified ManagedConnectionFactory and LocalResource which is
     * used by the methods of this class to pass arguments to the LocalResource.
     * @see LocalResource
     * @param mcf ManagedConnectionFactory for this ManagedConnection
     * @param localRes to be used for passing arguments to LocalResource like transaction requests, connection creation etc.
     * @param suppLocal whether the datasource supports local transactions or not
     */
    public LocalManagedConnectionImpl(ManagedConnectionFactory mcf,
    									LocalResource localRes,
    									boolean suppLocal,
    									ConnectionRequestInfo info) {
	    // The LocalResource is both passed up as the generic Resource and kept here typed, for
	    // getConnection and transactions.
	    super(mcf, localRes, info);
		supportsLocal = suppLocal;
		this.localRes = localRes;
    }
    
    /**
     * Returns the physical connection for this ManagedConnection, obtained from the LocalResource,
     * and counts the calls made on the currently open physical connection.
     * @param subject <code>Subject</code> not used
     * @param reqInfo <code>ConnectionRequestInfo</code> checked against the one this ManagedConnection was created with
     * @return <code>Object</code> the connection returned from LocalResource.getConnection(...) for this ManagedConnection.
	 * @see LocalResource
     * @throws ResourceException <code>ResourceException</code> 
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo reqInfo)
								 throws ResourceException {
        super.getConnection(subject, reqInfo);
		if (connection == null) {
			// The count restarts only when no physical connection is open, i.e. after creation,
			// cleanup or destroy.
			num_same_conn = 0;
		}
        // Asks the Resource on every call; the Resource decides whether to reuse or create the
        // physical connection.
        connection = localRes.getConnection(this, supportsLocal);
		// Counts handles given out on the current physical connection, e.g. three calls after a
		// cleanup give 3.
		++num_same_conn;
		JCALog.debug("LOCAL", "LocalManagedConnectionImpl", " returning connection: " + connection);
		// Once a connection is handed out, it is not clean until cleanup or destroy.
		clean = false;
		return connection;
    }
    
    /**
     * The application server starts local transactions for this
     * <code>ManagedConnection</code> and uses
     * this interface to manage the resource specific local transactions.
     * Local transactions are started with this interface.
     * @return  <code>LocalTransaction</code> for managing local transactions
     * @see <code>SpiLocalTransactionImpl</code> for managing local transactions
     * @throws ResourceException <code>ResourceException</code>
     */
    public LocalTransaction getLocalTransaction()
										throws ResourceException {
										
	    checkIfDestroyed();
        if (!supportsLocal) {
            // Local transactions are refused when the data source does not support them.
            throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()), "14013");
        }
	    if (localTx == null) {
	    	// One transaction object per ManagedConnection, made on first request and reused after
	    	// that.
	    	localTx = new SpiLocalTransactionImpl(this, localRes);
	    }
		JCALog.debug("LOCAL", "LocalManagedConnectionImpl", " returning local transaction for ManagedConnection: " + toString());
	    return localTx;
    }
    
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString()).append(" com.bralevo.connector.spi.LocalResource=").append(localRes);
        return strBuffer.toString();
    }
    
}//end of the class
