/*
 * Groups the product version and a set of path strings for the installation, filled once through
 * the constructor and exposed through getters and a multi-line toString.
 */
package com.bralevo.util;

/****************************************************************************************
 *  This class is a container class.
 *
 *  Container of the following Db environment information:
 *
 *      product version, root path, runtime path, database directory and osc-dbid paths
 *
 ****************************************************************************************/
public class DBEnvInfo {

    String version;
    String rootPath;
    String dbPath;
    String bralevoRuntimePath;
    String dbidNode;
    String dbidPath;


    /**
     * Arguments are stored by position, so vrtPath lands in bralevoRuntimePath and idNode in
     * dbidNode; nothing is checked, so null arguments stay null and print as "null".
     */
    public DBEnvInfo(String ver, String rPath, String dPath, String vrtPath, String idNode, String idPath) {
        version = ver;
        rootPath = rPath;
        dbPath = dPath;
        bralevoRuntimePath = vrtPath;
        dbidNode = idNode;
        dbidPath = idPath;
    }


    public String getVersion() {
        return version;
    }


    public String getRootPath() {
        return rootPath;
    }


    public String getDBPath() {
        return dbPath;
    }


    public String getRuntimePath() {
        return bralevoRuntimePath;
    }


    public String getDbidNode() {
        return dbidNode;
    }


    public String getDbidPath() {
        return dbidPath;
    }


    public String toString() {

        // Prints one labelled line per field, listing the runtime path before the DB directory
        // even though the constructor takes the DB directory first.
        return "Bralevo Product Version: " + version
                + "\nBralevo Root Path: " + rootPath
                + "\nBralevo Runtime Path: " + bralevoRuntimePath
                + "\nBralevo DB Directory: " + dbPath
                + "\nBralevo osc-dbid node path: " + dbidNode
                + "\nBralevo osc-dbid path: " + dbidPath;
    }

}
