package com.bralevo.connector.cci;

import com.bralevo.connector.common.MetaDataImpl;
import com.bralevo.connector.spi.AbstractManagedConnection;
import com.bralevo.connector.spi.ConnectionRequestInfoImpl;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;

/**
 * Connection metadata backed by MetaDataImpl, keyed only by user name.
 */
public class ConnectionMetaDataImpl implements ConnectionMetaData {

    private MetaDataImpl metaData;

    /**
     * Constructor
     */
    public ConnectionMetaDataImpl(ManagedConnection mc) {
        // The mc argument must be an AbstractManagedConnection, and its request info, when
        // present, must be a ConnectionRequestInfoImpl, or the cast fails.
        ConnectionRequestInfo req = ((AbstractManagedConnection)mc).getConnectionRequestInfo();
        // When there is no request info, the user name is an empty string rather than null.
        String userName = (req == null?"":((ConnectionRequestInfoImpl)req).getUserName());
        metaData = new MetaDataImpl(userName);
    }

    public ConnectionMetaDataImpl(String userName) {
        metaData = new MetaDataImpl(userName);
    }

    /**
     *
     * Returns Product name of the underlying EIS instance connected
     * through the ManagedConnection.
     *
     * @return String Product name of the EIS instance.
     * @exception ResourceException Thrown if any error occurs during the retrival
     * of product name of EIS instance
     */
    public String getEISProductName() throws ResourceException {
        return metaData.getEISProductName();
    }

    /**
     *
     * Returns Product version of the underlying EIS instance connected
     * through the ManagedConnection.
     *
     * @return String Product version of the EIS instance.
     * @exception ResourceException Thrown if any error occurs during the retrival
     * of product version of EIS instance
     */
    public String getEISProductVersion() throws ResourceException {
        return metaData.getEISProductVersion();
    }

    /**
     *
     * Returns name of the user associated with the ManagedConnection
     * instance. The name correspond to the resource (e.g. database user name)
     * for which the connection is created
     *
     * @return String Name of the user.
     * @exception ResourceException Thrown if any error occurs during the retrival
     * of user name
     */
    public String getUserName() throws ResourceException {
        return metaData.getUserName();
    }
}
