/*
 * Gives connections that run outside a managed container a pool of database sessions, sized by a
 * ConnectionConfig. The constructor builds a VSessionPool around a SessionFactoryImpl for the
 * config. allocateConnection takes a session from that pool and wraps it in a ConnectionImpl that
 * points back at this manager. When that connection closes, it calls releaseSession, which returns
 * the session to the same pool.
 */
package com.bralevo.connector.jvi.nonmanaged;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.nonmanaged.AbstractConnectionManager;
import com.bralevo.fund.FundSession;
import com.bralevo.xa.SessionPool;
import com.bralevo.xa.VSessionPool;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * This is the default implementation of ConnectionManager.
 * This object is used to maintain a pool of sessions per BRALEVO configuration elements.
 *
 */
public class DefaultConnectionManagerImpl extends AbstractConnectionManager {
	private ConnectionConfig 				configObject;
	private SessionPool 					pool;
	
	public DefaultConnectionManagerImpl(ConnectionConfig configObject) throws ResourceException{

		// These match ConnectionConfig's defaults and are used only when no config object is
		// given; a null config is still passed on to SessionFactoryImpl.
		int min_sess = 1;
		int max_sess = 10;
		
	    if (configObject!=null){
			min_sess = configObject.getMinNumberOfSessions();
			max_sess = configObject.getMaxNumberOfSessions();
		}
		this.configObject = configObject;

		try {
			pool = new VSessionPool(new SessionFactoryImpl(configObject), min_sess, max_sess);
		}
		catch (Exception ex) {
			// Any failure while building the pool becomes error 14034, with the original exception
			// linked as the cause.
			ResourceException resEx = new ResourceException (ErrorConstants.getErrorString(14034,ex), "14034");
			resEx.setLinkedException (ex);
			throw resEx;
		}
		JCALog.debug ("JCA", "DefaultConnectionManagerImpl"," initialized the session pool");

	}

        public Object allocateConnection
                (ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo)
                throws ResourceException {
                try {

                    // The factory and request info are ignored, so every call draws from the same
                    // pool whatever the caller asks for; any failure is rethrown with only the
                    // cause's message and the cause linked.
                    ConnectionImpl connection = new ConnectionImpl(this, getSessionPool().get ());
                    return connection;
                }
                catch (Exception ex) {
                    ResourceException   resEx = new ResourceException (ex.getMessage ());
                    resEx.setLinkedException (ex);
                    throw resEx;
	        }

        }

	public SessionPool getSessionPool(){
		return pool;
	}

	public void releaseSession(FundSession session){
        getSessionPool().release (session);
	}
	

}
