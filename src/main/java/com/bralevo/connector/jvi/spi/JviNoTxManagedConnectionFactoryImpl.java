/*
 * Builds managed connections that run without a global transaction. createManagedConnection copies
 * the factory's property map, puts the caller's credentials into the copy, gets a LocalResource
 * from getResource and wraps it in a LocalManagedConnectionImpl with local transaction support
 * switched off. setConnectedDatabases checks a space-separated list of database names before
 * storing it. Each accepted setter value is also appended to configValues, and equals compares two
 * factories by that collection alone.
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

public class JviNoTxManagedConnectionFactoryImpl extends
        AbstractJviManagedConnectionFactory {

    /**
     * Passed to every LocalManagedConnectionImpl this factory creates, so connections from it
     * report no local transaction support.
     */
    boolean supportsLocal = false;

    public JviNoTxManagedConnectionFactoryImpl() {
        super.initialize();
    }

    public ManagedConnection createManagedConnection(Subject subject,
            ConnectionRequestInfo info) throws ResourceException,
            ResourceAdapterInternalException {

        JCALog.verbose("NOTX",
                "JviNoTxManagedConnectionFactoryImpl",
                " createManagedConnection called");
        JCALog
                .debug(
                        "NOTX",
                        "JviNoTxManagedConnectionFactoryImpl",
                        " calling super.checkSetterMethods");
        super.checkSetterMethods();

        // Works on a copy so that per-request credentials never overwrite the UserName and
        // Password held in the factory's shared map.
        Map newMap = new HashMap(map);

        // Credentials from a ConnectionRequestInfoImpl replace the configured ones in the copy
        // only; with any other info, or none, the copy keeps the configured values.
        if (info != null && info instanceof ConnectionRequestInfoImpl) {
            ConnectionRequestInfoImpl infoObj = (ConnectionRequestInfoImpl) info;
            newMap.put("UserName", infoObj.getUserName());
            newMap.put("Password", infoObj.getPassword());
        } else {
            if (map.get("UserName") != null) {
                new ConnectionRequestInfoImpl((String) map
                        .get("UserName"), (String) map.get("Password"));
            }
        }

        // LocalResource class is used to emulate no transactional behaviour on top 
        // of Bralevo local transactions.
        JCALog.debug("NOTX", "JviNoTxManagedConnectionFactoryImpl",
                " creating local resource");
        // Selector 0 yields the LocalResource that is cast here; the XA factory uses the same call
        // with 1 to obtain its JCAXAResource.
        LocalResource localRes = (LocalResource) getResource(0,
                newMap);

        // The original info object is handed on, not the merged credentials in newMap.
        ManagedConnection manConn = new LocalManagedConnectionImpl(this,
                localRes, supportsLocal, info);

        JCALog
                .debug(
                        "NOTX",
                        "JviNoTxManagedConnectionFactoryImpl",
                        " returning a new ManagedConnection");
        return manConn;
    }

    public String getConnectedDatabases() {
        return (String) map.get("ConnectedDatabases");
    }

    public void setConnectedDatabases(String connectedDatabases)
            throws ResourceAdapterInternalException {
        ResourceAdapterInternalException resEx = null;
        // A null or empty list is recorded through setPropertiesError with code 14011 before the
        // exception is thrown, so the error stays visible after the throw.
        if (connectedDatabases == null || connectedDatabases.equals("")) {
            resEx = new ResourceAdapterInternalException(ErrorConstants
                    .getErrorString(14011),
                    "14011");

            setPropertiesError(resEx.getErrorCode());
            throw resEx;

        } else {
            String dbStr = connectedDatabases;
            String dbName = null;
            dbStr = dbStr.trim();

            // Splits on single spaces and trims each piece, so runs of spaces collapse. For
            // example, "db1  db2 db3" yields "db1", then the rest "db2 db3" yields "db2", and
            // "db3" is left for the check after the loop.
            int index = dbStr.indexOf(" ");
            while (index > 0) {
                dbName = (dbStr.substring(0, index)).trim();
                if (dbName.length() > 31) {
                    resEx = new ResourceAdapterInternalException(ErrorConstants
                            .getErrorString(14011),
                            "14011");
                    setPropertiesError(resEx.getErrorCode());
                    throw resEx;
                }
                dbStr = (dbStr.substring(index + 1)).trim();
                index = dbStr.indexOf(" ");
            }
            // The last name, or the only name when there is no space, gets the same 31-character
            // limit that the loop applies to the earlier ones.
            if (dbStr.length() > 31) {
                resEx = new ResourceAdapterInternalException(ErrorConstants
                        .getErrorString(14011),
                        "14011");
                setPropertiesError(resEx.getErrorCode());
                throw resEx;
            }

            // The string is stored exactly as given, untrimmed, not as the trimmed pieces that
            // were checked.
            map.put("ConnectedDatabases", connectedDatabases);
            configValues.add(connectedDatabases);
        }
    }

    /**
     * Checks equality of this managed connection factory with another factory
     * using configuration data properties of factory object.
     * 
     * @param obj
     * @return true of obj supplied to checks is equal to this factory and
     *         otherwise false
     */
    public boolean equals(Object obj) {

        JCALog
                .verbose("NOTX", "JviNoTxManagedConnectionFactoryImpl",
                        " MCF's equals method called");
        if (obj == null)
            return false;

        // Only another factory of this exact type can be equal, and two factories whose
        // configValues are both null count as equal.
        if (obj instanceof JviNoTxManagedConnectionFactoryImpl) {
            Collection configValue = ((JviNoTxManagedConnectionFactoryImpl) obj).configValues;

            if (configValue == null)
                return (configValues == null ? true : false);
            else
                return (configValue.equals(configValues));
        } else
            return false;
    }
}
