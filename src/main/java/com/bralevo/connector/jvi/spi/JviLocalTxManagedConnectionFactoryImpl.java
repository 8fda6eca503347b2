/*
 * Creates the managed connections used for local transactions. Each createManagedConnection copies
 * the factory's property map, fills in the caller's credentials, obtains a LocalResource from
 * getResource and wraps it in a LocalManagedConnectionImpl. The ConnectedDatabases setter stores
 * its value in the map and in configValues. equals treats two factories as equal when their
 * configValues collections are equal.
 */
package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.spi.ConnectionRequestInfoImpl;
import com.bralevo.connector.spi.LocalManagedConnectionImpl;
import com.bralevo.connector.spi.LocalResource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;

public class JviLocalTxManagedConnectionFactoryImpl extends AbstractJviManagedConnectionFactory{
    
    /**
     * Passed to every LocalManagedConnectionImpl this factory creates, as its local-transaction
     * support flag.
     */
    boolean supportsLocal = true;

    public JviLocalTxManagedConnectionFactoryImpl() {
        super();
        super.initialize();
    }

    // called when there are no pooled connections available
    // to provide a new connection
    public ManagedConnection createManagedConnection(
            Subject subject,
            ConnectionRequestInfo info
            ) throws ResourceException, ResourceAdapterInternalException {
        JCALog.verbose("LOCAL", "JviLocalTxManagedConnectionFactory"," createManagedConnection called");
        JCALog.debug("LOCAL", "JviLocalTxManagedConnectionFactory"," super.createManagedConnection being called");

        super.checkSetterMethods();

        // A copy, so per-request credentials never change the factory's own map.
        Map newMap = new HashMap(map);

        // Credentials from a ConnectionRequestInfoImpl replace UserName and Password in the copy;
        // otherwise the factory's own values stay in it.
        if (info != null && info instanceof ConnectionRequestInfoImpl) {
            ConnectionRequestInfoImpl infoObj = (ConnectionRequestInfoImpl)info;
            newMap.put("UserName", infoObj.getUserName());
            newMap.put("Password", infoObj.getPassword());
        } else {
            //check if there is a username/password in MCF
            if ((String) map.get("UserName") != null) {
                new ConnectionRequestInfoImpl(
                (String) map.get("UserName"),(String) map.get("Password"));
            }
        }
        JCALog.debug("LOCAL", "JviLocalTxManagedConnectionFactory"," getting local resource");
        // Index 0 and the copied map go to getResource, whose result must be a LocalResource for
        // the cast to succeed.
        LocalResource localRes = (LocalResource) getResource(0, newMap);
        
        ManagedConnection manConn = new LocalManagedConnectionImpl(this, localRes, supportsLocal, info);
        JCALog.debug("LOCAL", "JviLocalTxManagedConnectionFactory"," returning a new ManagedConnection ");
        return manConn;
    }


    public String getConnectedDatabases() {
        return (String)map.get("ConnectedDatabases");
    }

    public void setConnectedDatabases (String connectedDatabases )
    throws ResourceAdapterInternalException{
        // Rejects a null or empty list with 14011, then checks each space-separated name. Any name
        // longer than 31 characters also gives 14011, so "alpha beta" passes while a 32-character
        // name fails.
        if (connectedDatabases == null || connectedDatabases.equals("")) {
            ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(
                                                         ErrorConstants.getErrorString(14011),
                                                         "14011");
            setPropertiesError(resEx.getErrorCode());
            throw resEx;
        }
        String dbStr = connectedDatabases;
        dbStr = dbStr.trim();
        int index = dbStr.indexOf(" ");
        while (index > 0) {
            String dbName =  dbStr.substring(0,index).trim();
            if (dbName.length() > 31){
                ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(
                                                             ErrorConstants.getErrorString(14011),
                                                             "14011");
                setPropertiesError(resEx.getErrorCode());
                throw resEx;
            }
            dbStr = dbStr.substring(index+1).trim();
            index = dbStr.indexOf(" ");
        }
        if (dbStr.length() > 31){
            throw new ResourceAdapterInternalException(
                ErrorConstants.getErrorString(14011),
                "14011");
        }
        // The raw string is stored as given, spacing included, and is also added to configValues
        // so it takes part in equals.
        map.put("ConnectedDatabases",connectedDatabases);        
        configValues.add(connectedDatabases);
    }
             

    /**
     * Factories of other classes are never equal. For this class, a null configValues on the other
     * side matches only a null configValues here.
     */
    public boolean equals(Object obj) {
        JCALog.verbose("LOCAL", "JviLocalTxManagedConnectionFactoryImpl"," MCF's equals method called");        
        Collection values;
        if (obj == null) {
            return false;
        }

        if (obj instanceof JviLocalTxManagedConnectionFactoryImpl) {
            // compare the configuration values of both factories
            values = ((JviLocalTxManagedConnectionFactoryImpl)obj).configValues;
            if (values == null) {
                return configValues == null;
            }
            else {
                return values.equals(configValues);
            }
        }
        else {
            return false;
        }  
    }  

}
