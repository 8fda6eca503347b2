package com.bralevo.connector.spi;

import com.bralevo.connector.common.MetaDataImpl;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * An implementation of ManagedConnectionMetaData to provide MetaData for a ManagedConnection
 */
public class ManagedConnectionMetaDataImpl implements ManagedConnectionMetaData {

    /**
     * <code>MetaDataImpl</code> to which all calls are delegated.
     */
    private MetaDataImpl metaData;
    
    /**
     * ManagedConnectionMetaData of the class with which a ManagedConnection was initialized
     * @param userName the user name of the ManagedConnection
     */
	public ManagedConnectionMetaDataImpl(String userName) {
        // Every metadata query is answered by MetaDataImpl; this class only adapts it to the JCA
        // interface.
        metaData = new MetaDataImpl(userName);
	}
    
    /**
     * Returns Product name of the underlying EIS instance connected through the ManagedConnection.
     * @return Product name of the EIS instance
     * @throws ResourceException generic exception if operation fails
     */
    public String getEISProductName() throws ResourceException {
        return metaData.getEISProductName();
    }

    
    /**
     * Returns Product version of the underlying EIS instance connected through the ManagedConnection.
     * @return Product version of the EIS instance
     * @throws ResourceException  generic exception if operation fails
     */
    public String getEISProductVersion() throws ResourceException {
        return metaData.getEISProductVersion();
    }

    
    /**
     * Returns maximum limit on number of active concurrent connections
     * @return Maximum limit for number of active concurrent connections
     * @throws ResourceException generic exception if operation fails
     */
    public int getMaxConnections() throws ResourceException {
        return metaData.getMaxConnections();
    }

    
    /**
     * Returns name of the user associated with the ManagedConnection instance
     * @return Name of the user
     * @throws ResourceException generic exception if operation fails
     */
    public String getUserName() throws ResourceException {
        return metaData.getUserName();
    }
    
}//end of the class ManagedConnectionMetaDataImpl
