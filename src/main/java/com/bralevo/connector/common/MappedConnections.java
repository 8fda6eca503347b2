/*
 * Keeps one process-wide set of links between managed connections, ConstructKey keys and
 * connection objects, reached through GetInstance. One addToMapping overload records a managed
 * connection and its key in both directions; the other records a key and its connection.
 * removeFromMapping drops all three links for a managed connection. Key lookups scan entries with
 * equals, and every method is synchronized on the single instance.
 */
package com.bralevo.connector.common;

import com.bralevo.connector.spi.AbstractManagedConnection;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.resource.spi.ManagedConnection;

public class MappedConnections
{
    private static MappedConnections mappedConnections = null;

    /**
     * Maps a managed connection to its key; together with the next map it holds both directions of
     * the same link.
     */
    private Hashtable managedConnectionsToObjectMap = new Hashtable();

    private Hashtable objectToManagedConnectionsMap = new Hashtable();

    /**
     * Maps a key to its connection object; filled by the Object overload of addToMapping.
     */
    private Hashtable objectToConnectionsMap = new Hashtable();

    // So that no one else can instantiate this object
    private MappedConnections()
    {
    }

    public static synchronized MappedConnections GetInstance()
    {
        //It's not present yet so create it
        if (mappedConnections == null)
        {
            JCALog.debug("JCA", "MappedConnections", " Initializing MappedConnections class");
            mappedConnections = new MappedConnections();
        }
        return mappedConnections;
    }

    /**
     * Chosen when the key's static type is ManagedConnection. val must be a ConstructKey, since
     * the debug message is built and cast on every call. Hashtable rejects null keys and values.
     */
    public synchronized void addToMapping(ManagedConnection key, Object val)
    {
        managedConnectionsToObjectMap.put(key, val);
        objectToManagedConnectionsMap.put(val, key);

        JCALog.debug("JCA", "MappedConnections", " Added key:val (ManagedConnection:val) KEY: " + key +
                " and VALUE: " + ((ConstructKey) val).getXid() + " " +
                ((ConstructKey) val).getHashCode());
    }

    /**
     * key must be a ConstructKey for the same reason; a second put with an equal key replaces the
     * earlier connection.
     */
    public synchronized void addToMapping(Object key, Object val)
    {
        objectToConnectionsMap.put(key, val);
        JCALog.debug("JCA", "MappedConnections", " Added key:val (key:Connection) KEY: " +
                ((ConstructKey) key).getXid() + " " + ((ConstructKey) key).getHashCode() +
                " and VALUE: " + val);
    }

    /**
     * Does nothing for an unmapped managed connection. Otherwise it removes that entry and, in
     * each key map, the first key equal to the stored key, and stops the scan right after
     * removing.
     */
    public synchronized void removeFromMapping(ManagedConnection key)
    {
        if (managedConnectionsToObjectMap.containsKey(key))
        {
            Object val = managedConnectionsToObjectMap.remove(key);
            JCALog.debug("JCA", "MappedConnections", " Removed object: " + key);
            Enumeration keys = objectToConnectionsMap.keys();
            ConstructKey obj;
            while (keys.hasMoreElements())
            {
                obj = (ConstructKey) keys.nextElement();
                if ((obj != null) && (obj.equals(val)))
                {
                    objectToConnectionsMap.remove(obj);
                    JCALog.debug("JCA", "MappedConnections", " Removed object: " +
                            obj.getXid() + " " +
                            obj.getHashCode());
                    break;
                }
            }

            keys = objectToManagedConnectionsMap.keys();
            while (keys.hasMoreElements())
            {
                obj = (ConstructKey) keys.nextElement();
                if ((obj != null) && (obj.equals(val)))
                {
                    objectToManagedConnectionsMap.remove(obj);
                    JCALog.debug("JCA", "MappedConnections", " Removed object: " +
                            obj.getXid() + " " + obj.getHashCode());
                    break;
                }
            }
        }
    }

    /**
     * Scans rather than calling get, so a match is decided by ConstructKey.equals alone; returns
     * null when no key matches.
     */
    public synchronized Object getFromMapping(Object key)
    {
        Enumeration keys = objectToConnectionsMap.keys();
        ConstructKey obj;
        while (keys.hasMoreElements())
        {
            obj = (ConstructKey) keys.nextElement();
            if ((obj != null) && (obj.equals(key)))
            {
                JCALog.debug("JCA", "MappedConnections", " Retrieving val with key: " + key);
                return objectToConnectionsMap.get(obj);
            }
        }
        return null;
    }

    /**
     * With no equal key, or no managed connection behind it, the count stays unchanged.
     */
    public synchronized void incrementConnections(Object key)
    {
        // increments the connection count of the managed connection mapped to the given key
        Enumeration keys = objectToManagedConnectionsMap.keys();
        ConstructKey obj;
        while (keys.hasMoreElements())
        {
            obj = (ConstructKey) keys.nextElement();
            if ((obj != null) && (obj.equals(key)))
            {
                AbstractManagedConnection mc = (AbstractManagedConnection)objectToManagedConnectionsMap.get(obj);
                if (mc != null){
                    mc.setNumOfConnectionCalls(mc.getNumOfConnectionCalls() + 1);
                    JCALog.debug("JCA", "MappedConnections", " Incremented connections for mc: " + mc + " ,Num of connections = " + mc.getNumOfConnectionCalls());
                }
                break;
            }
        }

    }

}
