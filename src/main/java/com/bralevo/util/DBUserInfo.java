/*
 * Stores one database user's name, node name, privilege, type and a creation time string, all set
 * by the constructor and read through getters.
 */
package com.bralevo.util;

/****************************************************************************************
 *  This class is a container class.
 *
 *  Container of the folloing Db user infomation:
 *
 *  user name, node name, database privilege, user type, database creation time.
 *
 ****************************************************************************************/
public class DBUserInfo {

    String userName;
    String nodeName;
    String dbPrivilege;
    String userType;
    String dbCreateTime;


    /**
     * Each argument is stored unchecked, so a null one later prints as "null".
     */
    public DBUserInfo(String theUserName, String theNodeName, String theDbPrivilege, String theUserType, String theDbCreateTime) {

        userName = theUserName;
        nodeName = theNodeName;
        dbPrivilege = theDbPrivilege;
        userType = theUserType;
        dbCreateTime = theDbCreateTime;
    }


    public String getUserName() {
        return userName;
    }


    public String getNodeName() {
        return nodeName;
    }


    public String getDBPrivilege() {
        return dbPrivilege;
    }


    public String getUserType() {
        return userType;
    }


    /**
     * Returns the creation time string that was passed as theDbCreateTime.
     */
    public String getDBCreateType() {
        return dbCreateTime;
    }


    public String toString() {

        // Prints user name, privilege under the "R/W" label, type and creation date, one per line;
        // the node name is not included.
        return "User Name:\t" + userName
	    + "\nR/W:\t" + dbPrivilege
	    + "\nType:\t" + userType
	    + "\nCreation Date:\t" + dbCreateTime;
    }


}
