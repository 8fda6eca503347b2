package com.bralevo.connector.jvi.spi;

import com.bralevo.trans.TransSession;

import java.util.Properties;

/**
 * The session that all the managed connections of one factory share when its SessionType is
 * SHARED_SESSION.
 */
public class DefaultSharedSession extends TransSession {

    public DefaultSharedSession(Properties p) {
        // Adds nothing to TransSession; the properties are passed on unchanged.
        super(p);
    }
}
