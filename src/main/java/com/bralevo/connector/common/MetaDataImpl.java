/*
 * Metadata with a fixed product name, version and 1000-connection limit; only the user name comes
 * from the constructor, returned as given.
 */
package com.bralevo.connector.common;

import javax.resource.ResourceException;

public class MetaDataImpl
{
    private String userName;

    public MetaDataImpl(String userName)
    {
        this.userName = userName;
    }

    public String getEISProductName() throws ResourceException
    {
        return "Bralevo ODBMS";
    }

    public String getEISProductVersion() throws ResourceException
    {
        return "8.0.1";
    }

    public int getMaxConnections() throws ResourceException
    {
        return 1000;
    }

    public String getUserName() throws ResourceException
    {
        return userName;
    }
}
