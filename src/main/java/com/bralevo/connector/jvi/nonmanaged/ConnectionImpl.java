package com.bralevo.connector.jvi.nonmanaged;

import com.bralevo.connector.cci.ConnectionMetaDataImpl;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.cci.AbstractVConnection;
import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.spi.ConnectionManager;

/**
 * This class implements the Connection interface defined in CCI specification.
 * This object provides an application level handle used by a client to access the
 * underlying database. The Connection object provides methods for connection,
 * disconnection, and transaction management.
 */


public class ConnectionImpl extends AbstractVConnection {

	private ConnectionManager cxManager;
	/**
	 * Set once by close and never cleared; every checked method fails after it.
	 */
	private boolean closed;

	public ConnectionImpl(ConnectionManager cxManager,
			FundSession session) {
        this(cxManager,session,null);
	}

	/**
	 * The session field is inherited; the user name only feeds the metadata and may be null, as
	 * the two-argument constructor passes.
	 */
	public ConnectionImpl(ConnectionManager cxManager,
			FundSession session,String userName) {
		this.session = session; 
		this.cxManager = cxManager;
		metaData = new ConnectionMetaDataImpl(userName);

		closed = false;
	}

	/**
	 * Closes the connection. This method must be called after finishing transactions
	 * with this connection.
	 */

	public void close() throws ResourceException {
		// A second close throws 14023 instead of releasing the same session to the pool twice.
		checkIfClosed();
		// Marked closed before the release, so the handle stays closed even if the release throws.
		closed = true;
        // Only the default manager owns a session pool; with any other manager the session is not
        // released here.
        if (cxManager instanceof DefaultConnectionManagerImpl)
		    ((DefaultConnectionManagerImpl) cxManager).releaseSession(session);
		JCALog.debug ("JCA", "ConnectionImpl"," closed the connection: "+toString());
	}

   /**
    * Returns the metadata for this Connection.
    *
    * @return ConnectionMetaData for this Connection
    * @throws ResourceException Failed to get connection meta data
    */
	public ConnectionMetaData getMetaData() throws ResourceException {
		checkIfClosed();
		return super.getMetaData();
	}

	/**
	 * Sets the autocommit status.
	 */
	public void setAutoCommit(boolean autoCommit) {
		super.setAutoCommit(autoCommit);
	}

	/**
	 * get autoCommit status
	 */
	public boolean getAutoCommit() {
		return super.getAutoCommit();
	}

	/**
	 * returns the TransSession. Do not keep a reference to the
     * session object, it needs to be used and dropped quickly.
	 */
	public TransSession getTransSession()
            throws ResourceException {
		checkIfClosed();	
		return super.getTransSession();
	}

	public FundSession getSession ()throws ResourceException
	{
			checkIfClosed();
			return super.getSession();
	}

	/**
	 * checks if the connection is closed or not. If closed throws a ResourceException.
	 */
	private void checkIfClosed() throws ResourceException{
		if (closed) {
			JCALog.debug ("JCA", "ConnectionImpl"," Error: already closed connection: "+toString());
			throw new ResourceException (ErrorConstants.getErrorString(14023, toString()), "14023");
		}
	}
	/**
	 * Reads the session name and database, so it needs a non-null session; it is also called from
	 * checkIfClosed and close.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(super.toString() +" (SessionName=" + session.getSessionName()+
								", Database="+session.database()+")");
		return strBuffer.toString();
	}
}
