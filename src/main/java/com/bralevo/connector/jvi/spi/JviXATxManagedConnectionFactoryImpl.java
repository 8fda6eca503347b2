/*
 * Builds XA-capable managed connections and the connection factory that hands them out.
 * createConnectionFactory creates one ConnectionFactoryImpl on first use and caches it in
 * conFactory. createManagedConnection merges the request credentials into a copy of the property
 * map and fetches both a JCAXAResource and a LocalResource. It wraps them in an
 * XAManagedConnectionImpl and, when sharing is enabled and the application server reports a
 * current Xid, registers the connection in MappedConnections under that Xid. The setters check
 * session type and branch name, record failures through setPropertiesError, and append accepted
 * values to configValues, which equals compares.
 */
package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.cci.ConnectionFactoryImpl;
import com.bralevo.connector.common.ConstructKey;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.common.MappedConnections;
import com.bralevo.connector.common.Util;
import com.bralevo.connector.spi.ConnectionRequestInfoImpl;
import com.bralevo.connector.spi.JCAXAResource;
import com.bralevo.connector.spi.LocalResource;
import com.bralevo.connector.spi.XAManagedConnectionImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;
import javax.transaction.xa.Xid;

public class JviXATxManagedConnectionFactoryImpl extends
        AbstractJviManagedConnectionFactory {

    boolean supportsXATx = true;

    boolean supportsLocalTx = true;

    public JviXATxManagedConnectionFactoryImpl() {
        super.initialize();
    }

    public Object createConnectionFactory(ConnectionManager cxManager)
            throws ResourceException {
        // Only the first call builds the factory; later calls return the cached object and ignore
        // their cxManager argument.
        if (conFactory == null) {
            initConfigManager(map);

            // The map must hold a Boolean under SupportXASharing once initConfigManager has run; a
            // missing entry fails on unboxing.
            boolean supportSharing = ((Boolean) map.get("SupportXASharing"))
                    .booleanValue();

            JCALog.debug("XA", "JviXATxManagedConnectionFactoryImpl",
                    " creating connection factory");
            conFactory = new ConnectionFactoryImpl(this, cxManager,
                    (Util) map.get("AppServerUtil"), supportSharing);
        }
        return conFactory;
    }

    public ManagedConnection createManagedConnection(Subject subject,
            ConnectionRequestInfo info) throws ResourceException,
            ResourceAdapterInternalException {

        JCALog
                .verbose("XA", "JviXATxManagedConnectionFactoryImpl",
                        " createManagedConnection called");
        JCALog.debug("XA", "JviXATxManagedConnectionFactoryImpl",
                " super.createManagedConnection being called");
        super.checkSetterMethods();

        initConfigManager(map);

        Boolean sharing = (Boolean) map.get("SupportXASharing");

        // Per-request credentials go into this copy so the factory's shared map keeps its
        // configured UserName and Password.
        Map newMap = new HashMap(map);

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

        JCALog
                .debug(
                        "XA",
                        "JviXATxManagedConnectionFactoryImpl",
                        " in createManagedConnection, getting JCAXAResource");
        // JCAXAResource is used to enlist internal XAResource to the
        // transaction.
        JCAXAResource jcaXARes = (JCAXAResource) getResource(1,
                newMap);
        // LocalResource class is used to emulate Local transactional behaviour 
        // on top  of Bralevo transactions.
        LocalResource localRes = (LocalResource) getResource(0,
                newMap);

        // Both resources go into one connection, so it can take part in an XA branch or in a local
        // transaction, the latter allowed by supportsLocalTx.
        ManagedConnection manConn = new XAManagedConnectionImpl(this, jcaXARes,
                localRes, supportsLocalTx, info);

        // With no AppServerUtil in the map, or no current Xid from it, the connection is returned
        // without being added to any mapping.
        if (supportSharing()) {

            Util util = (Util) map.get("AppServerUtil");

            Xid xid = null;
            if (util != null)
                xid = util.getXid();

            if (xid != null) {
                // The key pairs the transaction's Xid with this factory's hashCode, so connections
                // from different factories in the same transaction are kept under separate keys.
                MappedConnections.GetInstance().addToMapping(manConn,
                        new ConstructKey(xid, hashCode()));
            }
        }

        JCALog.debug("XA", "JviXATxManagedConnectionFactoryImpl",
                " returning a new ManagedConnection");
        return manConn;

    }

    public void setSessionType(String sessionType)
            throws ResourceAdapterInternalException {
        ResourceAdapterInternalException resEx = null;

        // A null or empty type fails with code 14007, recorded through setPropertiesError before
        // the throw.
        if (!(sessionType != null && !sessionType.equals(""))) {
            resEx = new ResourceAdapterInternalException(ErrorConstants
                    .getErrorString(14007),
                    "14007");
            setPropertiesError(resEx.getErrorCode());
            throw resEx;
        }

        // SHARED_SESSION is rejected like any unknown session type
        if (!sessionType.equalsIgnoreCase("SHARED_SESSION")
                && (sessionType.equalsIgnoreCase("TRANSSESSION")
                || sessionType.equalsIgnoreCase("FUNDSESSION")
                || sessionType.equalsIgnoreCase("ODMGSESSION")
                || checkForClassName(sessionType, "com.bralevo.fund.FundSession"))) {
            // Accepted types are TRANSSESSION, FUNDSESSION and ODMGSESSION in any letter case, or
            // a name that checkForClassName accepts against com.bralevo.fund.FundSession. The
            // value is stored in its original case, so "transSession" passes and is kept as
            // "transSession".
            JCALog.verbose("JCA", "JviXATxManagedConnectionFactoryImpl",
                    " setting property session type with value " + sessionType);
            map.put("SessionType", sessionType);
            configValues.add(sessionType);
        } else {
            resEx = new ResourceAdapterInternalException(ErrorConstants
                    .getErrorString(14007),
                    "14007");
            setPropertiesError(resEx.getErrorCode());
            throw resEx;
        }
    }

    public String getXABranchName() {
        return (String) map.get("XABranchName");
    }

    public void setXABranchName(String xaBranchName)
            throws ResourceAdapterInternalException {
        ResourceAdapterInternalException resEx = null;
        // A branch name fails with code 14012 when it is null, empty or longer than 31 characters,
        // so a 32-character name is rejected.
        if (xaBranchName == null || xaBranchName.equals("")
                || xaBranchName.length() > 31) {
            resEx = new ResourceAdapterInternalException(ErrorConstants
                    .getErrorString(14012),
                    "14012");
            setPropertiesError(resEx.getErrorCode());
            throw resEx;
        } else {
            map.put("XABranchName", xaBranchName);
            configValues.add(xaBranchName);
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
        JCALog.verbose("XA", "JviXATxManagedConnectionFactory",
                " MCF's equals method called");
        
        if (obj == null)
            return false;

        // Equality rests only on configValues, the same rule the no-transaction factory uses.
        if (obj instanceof JviXATxManagedConnectionFactoryImpl) {
            Collection configValue = ((JviXATxManagedConnectionFactoryImpl) obj).configValues;

            if (configValue == null)
                return (configValues == null ? true : false);
            else
                return (configValue.equals(configValues));
        } else
            return false;
    }
}
