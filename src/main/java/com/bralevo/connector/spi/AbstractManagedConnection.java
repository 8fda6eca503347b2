package com.bralevo.connector.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.common.MappedConnections;

import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Common functionality for all the ManagedConnections.
 */
public abstract class AbstractManagedConnection implements ManagedConnection {
    
	/**
	 * the <code>ManagedConnectionFactory</code> corresponding to this <code>ManagedConnection</code>
	 */
    private ManagedConnectionFactory mcf;

	/**
	 * the <code>Resource</code> corresponding to this <code>ManagedConnection</code>
	 */
    private Resource res;

    /**
     * is the ManagedConnection destroyed ?
     */
    private volatile boolean destroyed;
    
    /**
     * the connection request info associated with this ManagedConnections
     * this info is set when the ConnectionFactory creates a connection 
     * for an Application and used while matching ManagedConnections.
     */
    private ConnectionRequestInfo info;
    
    /**
     * a list of registered ConnectionListeners for this ManagedConnection
     */
    private List conListeners;
    
    /**
	 * the <code>ManagedConnectionMetaData</code> for this <code>ManagedConnection</code>. Filled in and returned by
	 * {@link #getMetaData()}
	 * @see #getMetaData()
	 */
    private ManagedConnectionMetaData metaData;
    
	/**
	 * the physical connection to the datasource.
	 */
    protected Object connection;
    
    /**
	 * shows how many getConnection() calls are done on the current opened
	 * physical connection, used by local transactions and in the case of
	 * non-XA ManagedConnections.
	 */
    protected int num_same_conn;

	/**
         * Is the ManagedConnection in clean state ? It is clean if and only if
         * it has not been used yet ie. if and only if all the resources corresponding
         * are in a position to start over again. For an XAManagedConnection it should be clean
         * when created, in case of Local connections it should still
         * have a physical connection called only at first getConnection call.
         */
    protected volatile boolean clean;

	/**
	 * Just sets the ManagedConnectionFactory corresponding to this ManagedConnection.
	 * @param mcf ManagedConnectionFactory for this ManagedConnection
	 * @param res Resource for this ManagedConnection
	 */
    protected AbstractManagedConnection
			(ManagedConnectionFactory mcf, Resource res, ConnectionRequestInfo info) {
        // The factory is stored even when null, but the Resource is mandatory because every
        // lifecycle call below delegates to it.
        this.mcf = mcf;
        if (res == null) {
        	throw new RuntimeException(ErrorConstants.getErrorString(14031));
        }
        this.res = res;
       
        this.info = info;
        // Vector is synchronized, so listeners can be added or removed while sendEvent iterates
        // over a clone.
        conListeners = new Vector();
        connection = null;
        metaData = null;
        destroyed = false;
        // A fresh ManagedConnection starts clean: no physical connection has been handed out yet.
        clean = true;
    }
    
    /**
     * Checks that this ManagedConnection is usable for the passed request info.
     * Subclasses return the actual connection; this implementation returns null.
     * @param subject <code>Subject</code> is not used here.
     * @param reqInfo <code>ConnectionRequestInfo</code> checked against the one this ManagedConnection was created with.
     * @return <code>Object</code> always null here.
     * @throws ResourceException <code>ResourceException</code> 
     */
    public Object getConnection(Subject subject, ConnectionRequestInfo reqInfo)
								 throws ResourceException {
        checkIfDestroyed();
        /*
         * A SecurityException is thrown if the passed ConnectionRequestInfo
         * does not match the one used to create this ManagedConnection.
         * A null reqInfo is treated as matching, so checking is made only
         * if the passed in reqInfo is non-null.
         */
        if ((reqInfo != null) && (!reqInfo.equals(info))) {
			// A non-null request info that differs from the creation one is rejected, so a pooled
			// connection is never handed to a different request.
			throw new javax.resource.spi.SecurityException(ErrorConstants.getErrorString(14019, toString()), "14019");
        }
        // Subclasses call this for the checks only and return their own connection.
        return null;
    }
    
    /**
     * Destroys the Resource and marks this ManagedConnection as destroyed
     * so it can not be accessed further.
     * @see AbstractManagedConnection
     * @throws ResourceException <code>ResourceException</code>
     */
    public void destroy() throws ResourceException {
        JCALog.debug("JCA", "AbstractManagedConnection", " destroy method called");
        //double destruction should be ignored
        if (destroyed) {
           // A second destroy returns quietly instead of throwing, unlike the other methods that
           // call checkIfDestroyed.
           return;
        }

        JCALog.verbose("JCA", "AbstractManagedConnection", " destroying ManagedConnection: " + toString());
        // The Resource is destroyed before the flag is set; if res.destroy() throws, the
        // connection stays undestroyed and a later destroy retries.
        res.destroy();
        connection = null;
        destroyed = true;
		// Marked clean as well, since no physical connection remains.
		clean = true;
    }
	
    /**
     * When an application server wants to put conections in a pool and reuse them latter
     * it calls this method.
     * @throws ResourceException <code>ResourceException</code>
     */
	public void cleanup() throws ResourceException {
        JCALog.debug("JCA", "AbstractManagedConnection", " cleanup method called");
        checkIfDestroyed();
        JCALog.verbose("JCA", "AbstractManagedConnection", " cleaning up ManagedConnection: " + toString());
		// Unlike destroy, cleanup on a destroyed connection throws rather than being ignored.
		res.cleanup();
		connection = null;
		// Back to clean, so matchManagedConnections may hand this connection out again.
		clean = true;
	}
    
    /**
     * This method is just a wrapper on the Resource so the Resource is set only once
     *  for the ManagedConnection.
     * @param   con     the physical connection that this
     *          <code>ManagedConnection</code> sets as an associated connection. The
     *          type of the connection has to match which is supported by the
     *          <code>ManagedConnection</code>. If <code>con</code> is <code>null</code>,
     *          this method will break the previous association.  
     * @see Resource
     * @throws ResourceException <code>ResourceException</code>
     */
    public void associateConnection(Object       con)
    							throws ResourceException {
        JCALog.debug("JCA", "AbstractManagedConnection", " associateConnection method called");
        checkIfDestroyed();
        res.associateConnection(this, con);
    }
    
    /**
     * used by the EJB Container to add a listener to ManagedConnection
     * @see #removeConnectionEventListener(ConnectionEventListener lis)
     * @param   lis     the <code>ConnectionEventListener</code> to be added. 
     */
    public void addConnectionEventListener(ConnectionEventListener lis) {
        if (lis != null) {
            // Null listeners are dropped so sendEvent never calls a method on null.
            conListeners.add(lis);
        }
    }
    
    /**
     * used by the EJB Container to remove the listener from the ManagedConnection
     * @see #addConnectionEventListener(ConnectionEventListener lis)
     * @param   lis     the <code>ConnectionEventListener</code> to be removed. 
     */
    public void removeConnectionEventListener(ConnectionEventListener lis) {
        conListeners.remove(lis);
    }
      
    /**
     * The application server needs an <code>XAResource</code> if it uses 
     * distributed transactions. 
     * Not supported here; subclasses of AbstractManagedConnection should implement this.
     * @see XAManagedConnectionImpl
     * @return <code>XAResource</code> an XA Resource
     * @throws ResourceException <code>ResourceException</code>
     */
    public XAResource getXAResource() throws ResourceException {
        checkIfDestroyed();
		// Even when unsupported, a destroyed connection reports IllegalStateException first.
		throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()), "14013");    
	}
     
    /**
     * Returns the <code>LocalTransaction</code> used by the application server to manage
     * resource specific local transactions. Not supported here; subclasses supporting
     * local transactions override this.
     * @throws ResourceException <code>ResourceException</code>
     */
    public LocalTransaction getLocalTransaction()
										throws ResourceException {
        checkIfDestroyed();
        throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()), "14013");
    }

    /**
     * It returns the <code>ManagedConnectionMetaData</code> for this <code>ManagedConnection</code>
     * @see ManagedConnectionMetaData
     * @throws ResourceException <code>ResourceException</code>
     */
    public ManagedConnectionMetaData getMetaData()
										throws ResourceException {
        checkIfDestroyed();
		// The metadata is built once, lazily, and then cached for the life of the connection.
		if (metaData == null) {
                    String userName = null;
                    if (info != null) {
						// Assumes any non-null request info is a ConnectionRequestInfoImpl;
						// another type fails here with ClassCastException.
						userName = ((ConnectionRequestInfoImpl)info).getUserName();
                    }
		    metaData = new ManagedConnectionMetaDataImpl(userName);
		}
		return metaData;
    }
    
	/**
	 * The passed writer is ignored; the log writer is set through the ManagedConnectionFactory.
	 * @param out  a <code>PrintWriter</code> object set by the application server
         * @throws ResourceException <code>ResourceException</code>
     */
    public void setLogWriter(PrintWriter out) throws ResourceException {
        JCALog.debug("JCA", "AbstractManagedConnection", " setLogWriter called");
        // Only checks the state; the writer is shared through JCALog and set on the factory.
        checkIfDestroyed();
    }
	
	/**
	 * Output writer which is used for the purpose of logging.
         * @return  a <code>PrintWriter</code>
         * @throws ResourceException <code>ResourceException</code>
     */
    public PrintWriter getLogWriter() throws ResourceException {
        checkIfDestroyed();
        return JCALog.getLogWriter();
    }
     
    /**Checks if the ManagedConnection is destroyed
     * @see #destroy()
     */
    protected void checkIfDestroyed() throws javax.resource.spi.IllegalStateException {
        if (destroyed) {
             throw new javax.resource.spi.IllegalStateException(ErrorConstants.getErrorString(14018, toString()), "14018");
        }
    }
    
    /**
     * Returns whether destroyed 
     * @return boolean is the ManagedConnection destroyed?
     */
    protected boolean isDestroyed() {
        return destroyed;
    }
    
    /**
     * Sets the destroyed status  
     * @param val is the ManagedConnection destroyed?
     */
    protected void setDestroyed(boolean val) {
        this.destroyed = val;
    }
    
	/**
	 * Sets the inCurrentTx
	 * @param val sets in current transaction or not
	 */
	public void setInCurrentTx(boolean val)  {
		// Transaction state lives in the Resource, so a Resource swapped in by setResource carries
		// its own state.
		res.setInCurrentTx(val);
	}
    
	/**
	 * Gets the inCurrentTx
	 * @return boolean inCurrentTx
	 */
	public boolean getInCurrentTx() {
		return res.getInCurrentTx();
	}

	/**
	 * This is to implement Resource specific ManagedConnection validation
	 * @see LocalManagedConnectionImpl
	 */
	public boolean isValid() {
		return res.isValid();
	}
        
        /**
         * Answers if the ManagedConnection is in the clean state which means
         * that no physical connection exists for it.
         * @return boolean true if there is no physical connection corresponding to this etc.
         */
        public boolean isClean() {
            return clean;
        }
    
    /**
     * returns the connection request info object for which this
     * connection was created, the method getConnection would be
     * returning the connection handle based on this info.
     * Note: It can be null, if the connection returned was not
     * from a user request
     */
    public ConnectionRequestInfo getConnectionRequestInfo() {
        return info;
    }
    
    /**
     * send <code>ConnectionEvent</code>s to the listeners
     * Types of events :
     * a. CONNECTION_CLOSED : sent after a JDBC connection is
     * closed. This informs the application server to clear
     * the ConnectionManager entries corresponding to the
     * Managed Connection.
     * b. LOCAL_TRANSACTION_STARTED : sent when JCA Local transaction starts
     * c. LOCAL_TRANSACTION_COMMITTED : sent when JCA Local transaction commited
     * d. LOCAL_TRANSACTION_ROLLEDBACK : sent when JCA Local transaction rolledback
     * e. CONNECTION_ERROR_OCCURRED : sent if any errors occur in connection or when
     * the ManagedConnection is destroyed
     * @param eventType type of the <code>ConnectionEvent</code> 
     * @param ex the underlying exception
     * @param con the JDBC connection in case of CONNECTION_CLOSED event
     */
    public void sendEvent(int eventType, Exception ex, Object con) {
        
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without disturbing this loop.
        Vector listeners = (Vector)((Vector) conListeners).clone();
        
        ConnectionEvent ce = null;
        if (ex == null) {
            ce = new ConnectionEvent(this, eventType);
        }
        else {
            ce = new ConnectionEvent(this, eventType, ex);
        }
        // The handle is attached only when given, which is usually for CONNECTION_CLOSED.
        if (con != null) {
            ce.setConnectionHandle(con);
        }        
        
        int s = listeners.size();
        
        for (int i = 0; i < s; i++) {
            ConnectionEventListener listen = 
                            (ConnectionEventListener)listeners.get(i);
            switch (eventType) {
                case ConnectionEvent.CONNECTION_CLOSED :
                    listen.connectionClosed(ce);            
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_STARTED :
                    listen.localTransactionStarted(ce);            
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED :
                    listen.localTransactionCommitted(ce);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK :
                    listen.localTransactionRolledback(ce);            
                    break;
                case ConnectionEvent.CONNECTION_ERROR_OCCURRED :
                    listen.connectionErrorOccurred(ce);            
                    break;
                default :
                    // An unknown event type is thrown on the first listener; with no listeners it
                    // passes silently.
                    throw new IllegalArgumentException(ErrorConstants.getErrorString(14015) + eventType);
            }//end of switch
                
        }//end of for
        
    }//end of sendEvent method
    
    /**
	 * Returns the ManagedConnectionFactory corresponding to this ManagedConnection
	 * @return ManagedConnectionFactory
	 */
    public ManagedConnectionFactory getManagedConnectionFactory() {
        return mcf;
    }
	
	/**
	 * Returns the Resource corresponding to this ManagedConnection
         * @return Resource a Resource
	 */
    public Resource getResource() {
        return res;
    }
	
	/**
	 * Sets the Resource corresponding to this ManagedConnection
	 */
    public void setResource(Resource res) {
        // No null check here, unlike the constructor; a null Resource would make later delegating
        // calls fail.
        this.res = res;
    }
    
	/**
	 * removes itself from the JTA Mapping of the Managed Connections with XIDs.
	 */
    public void removeFromMapping() {
        MappedConnections.GetInstance().removeFromMapping(this);
    }
    
	/**
	 * Sets the physical connection.
	 */
	public void setConnection(Object connection) {
		this.connection = connection;
	}
    
	/**
	 * Gets the num of connection calls on the currently open physical connection
         * @return int a number of connection calls on the currently open physical connection
	 */
	public int getNumOfConnectionCalls() {
		return num_same_conn;
	}
	
	/**
	 * Sets the num of connection calls on the currently open physical connection
         * @param num a number of connection calls on the currently open physical connection
	 */
	public void setNumOfConnectionCalls(int num) {
		num_same_conn = num;
	}

    /**
     * Includes the factory and request info, so error messages that embed toString identify the
     * connection.
     */
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString()).append(" javax.resource.spi.ManagedConnectionFactory=").append(mcf);
        strBuffer.append(" javax.resource.spi.ConnectionRequestInfo=").append(info);
        return strBuffer.toString();
    }

}//end of the class AbstractManagedConnection
