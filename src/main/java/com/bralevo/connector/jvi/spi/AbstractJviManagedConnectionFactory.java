package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.cci.ConnectionFactoryImpl;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.nonmanaged.ManagedConnectionFactoryImpl;
import com.bralevo.connector.spi.AbstractManagedConnectionFactory;
import com.bralevo.connector.spi.Resource;

import java.util.HashMap;
import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * The configuration properties of the managed connection factories, and the resources they create
 * for a managed connection. Each setter stores an accepted value under the map key that the
 * resources read; a rejected value is recorded for checkSetterMethods and thrown with its error
 * code.
 */
public abstract class AbstractJviManagedConnectionFactory extends AbstractManagedConnectionFactory {

    /**
     * Built on first use and then cached; later calls ignore a different ConnectionManager.
     */
    protected Object conFactory;

    public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException {
        // Only the first ConnectionManager is kept, so a factory deployed twice gives the same
        // connection factory object.
        if (conFactory == null) {
            JCALog.debug("JCA", "AbstractJviManagedConnectionFactory", " creating connection factory");
            conFactory = new ConnectionFactoryImpl(this, cxManager);
        }
        return conFactory;
    }

    /**
     * Not supported: these factories run under an application server's ConnectionManager; a plain
     * program uses the non-managed ManagedConnectionFactoryImpl.
     */
    public Object createConnectionFactory() throws ResourceException {
        // Reports 14013 with this factory's toString.
        throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()), "14013");
    }

    /**
     * A new LocalResource (LOCAL_RESOURCE) or, from the ConfigManager, a new JCAXAResource
     * (JCAXA_RESOURCE) on the properties in param.
     */
    protected Resource getResource(int txType, Map param) throws ResourceException {
        if (txType == LOCAL_RESOURCE) {
            // the key of this factory's shared session
            param.put("MCFHashCode", new Integer(hashCode()));
            JviLocalResourceImpl localRes = new JviLocalResourceImpl();
            localRes.initialize(param);
            return localRes;
        }
        else if (txType == JCAXA_RESOURCE) {
            // The config manager is set up from param before it creates the resource.
            initConfigManager(param);
            return configManager.getJCAXAResource(param);
        }
        // Any other txType is an internal error, 14032.
        throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14032), "14032");
    }

    /**
     * Each value is checked by the rule of the non-managed factory's setter of the same property.
     */
    private ManagedConnectionFactoryImpl rules() {
        // A new non-managed factory for each check, so one check leaves nothing behind for the
        // next; only whether its setter throws is used.
        return new ManagedConnectionFactoryImpl();
    }

    private void accept(String key, Object value) {
        JCALog.debug("JCA", "AbstractJviManagedConnectionFactory", " setting " + key);
        map.put(key, value);
        configValues.add(value);
    }

    private ResourceAdapterInternalException rejected(ResourceAdapterInternalException resEx) {
        // The error code is recorded before the exception is thrown, so checkSetterMethods sees it
        // even if the caller catches the exception.
        setPropertiesError(resEx.getErrorCode());
        return resEx;
    }

    public String getSessionType() {
        return (String) map.get("SessionType");
    }

    /**
     * TRANSSESSION, FUNDSESSION, ODMGSESSION, SHARED_SESSION (one session for all the managed
     * connections of this factory) or the name of a FundSession subclass; else 14007.
     */
    public void setSessionType(String sessionType) throws ResourceAdapterInternalException {
        // SHARED_SESSION, in any letter case, skips the check; any other value, null included,
        // goes through the non-managed rule.
        if (sessionType == null || !sessionType.equalsIgnoreCase("SHARED_SESSION")) {
            try {
                rules().setSessionType(sessionType);
            }
            catch (ResourceAdapterInternalException resEx) {
                throw rejected(resEx);
            }
        }
        // Stored as given, with its letter case unchanged.
        accept("SessionType", sessionType);
    }

    public String getSessionOptions() {
        return (String) map.get("SessionOptions");
    }

    /**
     * A comma separated list of DEFAULT, READ, READ_WRITE and OPTIMISTIC; else 14008.
     */
    public void setSessionOptions(String sessionOptions) throws ResourceAdapterInternalException {
        try {
            rules().setSessionOptions(sessionOptions);
        }
        catch (ResourceAdapterInternalException resEx) {
            throw rejected(resEx);
        }
        // A rejected value never reaches the map, so the property keeps its earlier value.
        accept("SessionOptions", sessionOptions);
    }

    public String getLockMode() {
        return (String) map.get("LockMode");
    }

    /**
     * NOLOCK, RLOCK, ULOCK or WLOCK; else 14002.
     */
    public void setLockMode(String lockMode) throws ResourceAdapterInternalException {
        try {
            rules().setLockMode(lockMode);
        }
        catch (ResourceAdapterInternalException resEx) {
            throw rejected(resEx);
        }
        accept("LockMode", lockMode);
    }

    public String getUserName() {
        return (String) map.get("UserName");
    }

    /**
     * At most 31 characters; else 14009.
     */
    public void setUserName(String userName) throws ResourceAdapterInternalException {
        try {
            rules().setUserName(userName);
        }
        catch (ResourceAdapterInternalException resEx) {
            throw rejected(resEx);
        }
        accept("UserName", userName);
    }

    public String getPassword() {
        return (String) map.get("Password");
    }

    /**
     * At most 256 characters; else 14010.
     */
    public void setPassword(String password) throws ResourceAdapterInternalException {
        try {
            rules().setPassword(password);
        }
        catch (ResourceAdapterInternalException resEx) {
            throw rejected(resEx);
        }
        accept("Password", password);
    }

    public Boolean getEvolveSchema() {
        return (Boolean) map.get("EvolveSchema");
    }

    /**
     * Kept as a Boolean, as the resources read it.
     */
    public void setEvolveSchema(Boolean evolveSchema) {
        // Not checked: null is stored as well.
        accept("EvolveSchema", evolveSchema);
    }

    public String getZapThreshold() {
        return (String) map.get("ZapThreshold");
    }

    /**
     * ZapTimeout=seconds or NUMTX=transactions, after which a session's cached objects are
     * dropped; else 14003, as the ResourceUsageImpl that reads it decides.
     */
    public void setZapThreshold(String zapThreshold) throws ResourceAdapterInternalException {
        // The ResourceUsageImpl is built on a map that holds only this key, just to validate it,
        // and is then dropped. "ZapTimeout=60", for example, drops the cached objects after 60
        // seconds.
        Map test = new HashMap();
        test.put("ZapThreshold", zapThreshold);
        try {
            new ResourceUsageImpl(test);
        }
        catch (ResourceAdapterInternalException resEx) {
            throw rejected(resEx);
        }
        accept("ZapThreshold", zapThreshold);
    }
}
