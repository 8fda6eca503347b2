/*
 * Holds one database's descriptive record, a numeric id beside name, type, owner, creation time
 * and version strings, set once in the constructor and read through getters.
 */
package com.bralevo.util;

/****************************************************************************************
 *  This class is a container class.
 *
 *  Container of the folloing Db infomation:
 *
 *      database name, database id, database type, database owner, database creation data and time.
 *
 ****************************************************************************************/
public class DBListInfo {

    String dbName;
    int dbid;
    String dbType;
    String dbOwner;
    String dbCreateTime;
    String dbVersion;


    /**
     * The id is the only int; the creation time arrives as a preformatted String and is stored
     * unparsed.
     */
    public DBListInfo(String thedbName, int thedbid, String thedbType, String thedbOwner, String thedbCreateTime, String thedbVersion) {
        dbName = thedbName;
        dbid = thedbid;
        dbType = thedbType;
        dbOwner = thedbOwner;
        dbCreateTime = thedbCreateTime;
        dbVersion = thedbVersion;
    }


    public String getDBName() {
        return dbName;
    }


    public int getDBID() {
        return dbid;
    }


    public String getDBType() {
        return dbType;
    }


    public String getDBOwner() {
        return dbOwner;
    }


    public String getDBCreateTime() {
        return dbCreateTime;
    }


    public String getDBVersion() {
        return dbVersion;
    }


    public String toString() {

        // Puts the id first, unlike the constructor order, and pads each label with tabs so the
        // "=" signs line up, one field per line with no trailing newline.
        return "ID\t\t = " + dbid
	    + "\nDB name\t\t = " + dbName
	    + "\ncreator\t\t = " + dbOwner
	    + "\ndate created\t = " + dbCreateTime
	    + "\ndb type\t\t = " + dbType
	    +"\ndb version\t = " + dbVersion;
    }

}
