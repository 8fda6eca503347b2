/*
 * Hands out CCI connections through ConnectionManager.allocateConnection. When sharing is enabled,
 * it first asks the shared MappedConnections registry for a connection tied to the current Xid and
 * this factory's ManagedConnectionFactory hash code. A hit raises that entry's count and is
 * returned, and a miss allocates a new connection and records it under the same key. Later
 * requests in the same transaction therefore reuse one connection. The transaction id comes from
 * appServerUtil, so without it, or without an active Xid, every request allocates.
 */
package com.bralevo.connector.cci;

import com.bralevo.connector.common.ConstructKey;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.common.MappedConnections;
import com.bralevo.connector.common.Util;
import com.bralevo.connector.spi.ConnectionRequestInfoImpl;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.transaction.xa.Xid;

public class ConnectionFactoryImpl implements ConnectionFactory{

    private ManagedConnectionFactory mcf = null;
    private ConnectionManager cm = null;
    private Reference reference = null;
    private ResourceAdapterMetaData metaData = null;
    /**
     * False unless set by the four-argument constructor; when false, the mapping helpers are never
     * called.
     */
    private boolean supportSharing = false;
    /**
     * Supplies the current transaction Xid used to key shared connections.
     */
    private Util appServerUtil = null;

    /**
     *
     * Constructor
     */
    public ConnectionFactoryImpl(ManagedConnectionFactory mcf,
                                 ConnectionManager cm) {
        this.mcf = mcf;
        // A null connection manager is rejected; mcf is stored without a check.
        if(cm == null) {
            throw new RuntimeException(ErrorConstants.getErrorString(14036));
        }
        this.cm = cm;
        // Built once and returned as the same instance by every getMetaData call.
        this.metaData = new com.bralevo.connector.cci.ResourceAdapterMetaDataImpl();
    }

    /**
     * This is used in case conn sharing is supported
     */
    public ConnectionFactoryImpl(ManagedConnectionFactory mcf, ConnectionManager cm,
        Util appServerUtil, boolean supportSharing) {
       this(mcf, cm);
       // Sharing needs appServerUtil to obtain Xids, so that combination is rejected with 14037.
       if(supportSharing && appServerUtil == null) {
           throw new RuntimeException(ErrorConstants.getErrorString(14037));
       }
       this.supportSharing = supportSharing;
       this.appServerUtil = appServerUtil;
    }

    /*
     * Requests an Connection from the application server.
     *
     *
     * @return an Connection
     * @exception ResourceException Failed to get an Connection object.
     */
    public Connection getConnection()throws ResourceException {
        Connection connection = null;

        // A mapped connection is returned before the connection manager is involved, so no new
        // allocation happens within the same transaction.
        if(supportSharing) {
            connection = getConnectionFromMapping();
            if(connection != null) {
                JCALog.debug("XA", "ConnectionFactoryImpl", " returning connection for the current tx" +
                    " and incrementing num of connections for ManagedConnection");
                incrementConnections();
                return connection;
            }

        }

        JCALog.debug("JCA", "ConnectionFactoryImpl", " calling ConnectionManager::allocateConnection");
        // A null ConnectionRequestInfo asks the manager for a connection with default properties.
        connection= (Connection)cm.allocateConnection(mcf, null);

        // Recorded after allocation so the next request in the same transaction finds it in the
        // mapping.
        if(supportSharing) {
           addConnectionToMapping(connection);
        }

        return connection;
    }

    /*
     * Requests an Connection from the application server.
     *
     *
     * @param properties Connection properties
     * @return an Connection
     * @exception ResourceException Failed to get an Connection object.
     */
    public Connection getConnection(ConnectionSpec properties)
    throws ResourceException {
        Connection connection = null;

        if(supportSharing) {
            // The key ignores properties, so within one transaction a connection mapped by either
            // getConnection overload is returned whatever ConnectionSpec is passed.
            connection = getConnectionFromMapping();
            if(connection != null) {
                JCALog.debug("XA", "ConnectionFactoryImpl", " returning connection for the current tx" +
                    " and incrementing num of connections for ManagedConnection");
                incrementConnections();
                return connection;
            }
        }

        ConnectionRequestInfo info = new ConnectionRequestInfoImpl(properties);
        connection = (Connection)cm.allocateConnection(mcf, info);

        if(supportSharing) {
           addConnectionToMapping(connection);
        }

        return connection;
    }

    /* (non-Javadoc)
     * @see javax.resource.cci.ConnectionFactory#getRecordFactory()
     */
    public RecordFactory getRecordFactory() throws ResourceException {
        // Record factories are not provided; this always throws 14013 with the function name
        // appended.
        throw new NotSupportedException(ErrorConstants.getErrorString(14013)
           +", [Function="+"getRecordFactory"+"]","14013");
    }

    /* (non-Javadoc)
     * @see javax.resource.cci.ConnectionFactory#getMetaData()
     */
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        return metaData;
    }

    /* (non-Javadoc)
     * @see javax.resource.Referenceable#setReference(javax.naming.Reference)
     */
    public void setReference(Reference reference) {
        this.reference = reference;

    }

    /* (non-Javadoc)
     * @see javax.resource.Referenceable#getReference()
     */
    public Reference getReference() {
        return reference;
    }

     private Connection getConnectionFromMapping() {
       // Xid is null when there is no appServerUtil or no current transaction, and then nothing is
       // looked up.
       Xid xid = (appServerUtil != null)?(appServerUtil.getXid()): null;
       if(xid != null) {
           // Combining the Xid with the factory's hash code keeps connections from different
           // factories in one transaction under separate keys.
           ConstructKey key = new ConstructKey(xid, mcf.hashCode());
           return (Connection) MappedConnections.GetInstance().getFromMapping(key);
       }
       return null;
   }

   private void incrementConnections() {
       // Each helper fetches the Xid anew, so it relies on the transaction being unchanged since
       // the lookup in the same getConnection call.
       Xid xid = (appServerUtil != null)?(appServerUtil.getXid()): null;
       if(xid != null) {
           ConstructKey key = new ConstructKey(xid, mcf.hashCode());
           MappedConnections.GetInstance().incrementConnections(key);
       }
   }

   private void addConnectionToMapping(Connection connection) {
       Xid xid = (appServerUtil != null)?(appServerUtil.getXid()): null;
       // A null connection from the manager is not recorded, so a later request allocates again.
       if(xid != null && connection != null) {
           ConstructKey key = new ConstructKey(xid, mcf.hashCode());
           MappedConnections.GetInstance().addToMapping(key, connection);
       }
   }
}
