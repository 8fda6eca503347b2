/*
 * Lists databases on a host through native code. At class load it picks a library by the
 * bralevo.native.library property (default "2p"; "1p" in any letter case selects jvi80, anything
 * else jvi80fe) and then initializes it.
 */
package com.bralevo.util.database;

public class Databases {
    static {
        String libMode = System.getProperty("bralevo.native.library", "2p");
        if (libMode.equalsIgnoreCase("1p")) {
            System.loadLibrary("jvi80");
        } else {
            System.loadLibrary("jvi80fe");
        }
        initBralevo();
    }

    static native void initBralevo();

    static native DatabaseInfo[] listDatabases(String host,
            String[] databases);

    public static DatabaseInfo[] getDatabases(String host) {
        return listDatabases(host, null);
    }

    public static DatabaseInfo[] getDatabases(String host,
            String[] databases) {
        return listDatabases(host, databases);
    }
}
