package com.bralevo.connector.common;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Initializer provides the ConfigManager used by the adapter, either the
 * default one or a custom class named in the configuration properties.
 *
 */
public class Initializer {

    /**
     * Lazily created single instance; GetInstance is synchronized so two threads cannot each build
     * one.
     */
    private static Initializer initializer = null;

    /**
     * Get an instance of this class .
     */
    synchronized static public Initializer GetInstance() {
        if (initializer == null)       {
            JCALog.verbose("JCA", "Initializer", 
            " initializing Initializer class");
            initializer = new Initializer();
        }
        return initializer;
    }

    /**
     * Gets the ConfigManagerName from the configProps.
     * If it is not specified then returns
     * the default Bralevo's ConfigManager, otherwise an instance of the class
     * having the specified classname is returned.
     *
     * @param configProps A list of configuration properties specified.
     * @exception ResourceAdapterInternalException Thrown when there is a
     *  problem in instantiating the configManager. Represents a system
     *  level error.
     *
     * @return An implementation instance of the ConfigManager interface.
     */
    public ConfigManager getConfigManager(Map configProps)
            throws ResourceAdapterInternalException {

        ConfigManager configManager = null;
        // Puts a value into the caller's map, so configProps must be mutable, and any
        // SupportXASharing value it already holds is always overwritten with false.
        configProps.put("SupportXASharing", new Boolean(false));
            String name =
                (String)configProps.get(JCAConstants.CONFIGMANAGER_NAME);
            // Only an absent key or a null value selects the default; an empty name goes on to
            // Class.forName and fails there.
            if (name == null) {
                JCALog.debug("JCA", "Initializer",
                    " Initializing default ConfigManager class");
                configManager = new DefaultConfigManager();
            } else {
                try {
                    JCALog.debug("JCA", "Initializer",
                        " Initializing ConfigManager class: " + name);
                    // The class needs a public no-argument constructor and must implement
                    // ConfigManager; a failed load, failed construction or failed cast is each
                    // reported as EJC_CONFIGMAN_EX.
                    Class clazz = Class.forName(name);
                    configManager = (ConfigManager)clazz.newInstance();
                } catch (Exception ex) {
                    JCALog.debug("JCA", "Initializer",
                        " Exception while initializing ConfigManager class: "
                        + name);
                    String errorMsg =
                        ErrorConstants.getErrorString(ErrorConstants.EJC_CONFIGMAN_EX, ex);
                    ResourceAdapterInternalException resEx =
                        new ResourceAdapterInternalException(errorMsg, "14017");
                    resEx.setLinkedException(ex);
                    throw resEx;
                }
            }
        return configManager;
    }

    /**
     * Determine whether the server is Weblogic.
     * @return true if the server is weblogic.
     */
    private boolean isWebLogic() {
        // A naming failure, or a missing factory property, which makes indexOf throw on null, is
        // caught and reported as false.
        boolean retVal = false;
        try {
            Context ctx = new InitialContext();
            Hashtable env = ctx.getEnvironment();
            String namingFactory =
                (String)env.get("java.naming.factory.initial");
            JCALog.debug("JCA", "Initializer",
                "isWebLogic:java.naming.factory.initial: " + namingFactory);
            // Substring match, so any factory class name containing this text counts.
            if (namingFactory.indexOf("weblogic.jndi.WLInitialContextFactory") !=
                -1) {
                retVal = true;
            }
        } catch (Exception e) {
            JCALog.debug("JCA", "Initializer",
                "Initializer failed while getting InitialContext");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Determines whether the server is WebSphere.
     * @return true if the server is WebSphere.
     */
    private boolean isWebSphere() {
        // As with isWebLogic, an error or an absent factory property yields false.
        boolean retVal = false;
        try {
            Context ctx = new InitialContext();
            Hashtable env = ctx.getEnvironment();
            String namingFactory =
                (String)env.get("java.naming.factory.initial");
            JCALog.debug("JCA", "Initializer",
                "isWebSphere:java.naming.factory.initial: " + namingFactory);
            if (namingFactory.indexOf("com.ibm.websphere.naming.WsnInitialContextFactory") !=
                -1) {
                retVal = true;
            }
        } catch (Exception e) {
            JCALog.debug("JCA", "Initializer",
                "Initializer failed while getting InitialContext");
            retVal = false;
        }
        return retVal;
    }

}
