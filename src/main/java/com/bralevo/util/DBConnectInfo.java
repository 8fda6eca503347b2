/*
 * Carries one database connection's client and server endpoint details, database and user names,
 * and transaction and session identifiers. The full constructor copies its fourteen arguments into
 * same-named fields, getters hand them back, and toString lays them out one per line. The fields
 * have package access and no setters, so outside this package only the constructor sets them.
 */
package com.bralevo.util;

public class DBConnectInfo {

    String clientIPAddress;
    String clientName;
    int clientPid;
    int clientPort;
    int connectionId;
    String dbName;
    String longTransactionId;
    int protocol;
    String serverIPAddress;
    String serverName;
    int serverPid;
    int serverPort;
    String userName;
    String sessionName;


    /**
     * Leaves every String field null and every int field 0; toString then prints "null" and "0"
     * for them rather than failing.
     */
    public DBConnectInfo() {
    }


    public DBConnectInfo(
            String _clientIPAddress,
            String _clientName,
            int _clientPid,
            int _clientPort,
            int _connectionId,
            String _dbName,
            String _longTransactionId,
            int _protocol,
            String _serverIPAddress,
            String _serverName,
            int _serverPid,
            int _serverPort,
            String _userName,
            String _sessionName) {

        // Each underscore-prefixed parameter maps to the field without the underscore; since
        // several adjacent parameters share a type, arguments passed in the wrong order still
        // compile and land in the wrong fields.
        clientIPAddress = _clientIPAddress;
        clientName = _clientName;
        clientPid = _clientPid;
        clientPort = _clientPort;
        connectionId = _connectionId;
        dbName = _dbName;
        longTransactionId = _longTransactionId;
        protocol = _protocol;
        serverIPAddress = _serverIPAddress;
        serverName = _serverName;
        serverPid = _serverPid;
        serverPort = _serverPort;
        userName = _userName;
        sessionName = _sessionName;
    }


    public String getClientIPAddress() {
        return clientIPAddress;
    }


    public String getClientName() {
        return clientName;
    }


    public int getClientPid() {
        return clientPid;
    }


    public int getClientPort() {

        return clientPort;
    }


    public int getConnectionId() {

        return connectionId;
    }


    public String getDbName() {
        return dbName;
    }


    public String getLongTransactionId() {
        return longTransactionId;
    }


    public int getProtocol() {
        return protocol;
    }


    public String getServerIPAddress() {
        return serverIPAddress;
    }


    public String getServerName() {
        return serverName;
    }


    public int getServerPid() {
        return serverPid;
    }


    public int getServerPort() {
        return serverPort;
    }


    public String getUserName() {
        return userName;
    }


    public String getSessionName() {
        return sessionName;
    }


    public String toString() {

        // Starts with a "DBConnectInfo: " header, then puts each field on its own tab-indented
        // line, e.g. "\tclientPid: 42", with no trailing newline after sessionName.
        return "DBConnectInfo: " + "\n\tclientIPAddress: " + clientIPAddress + "\n" + "\tclientName: " + clientName + "\n"
                + "\tclientPid: " + clientPid + "\n" + "\tclientPort: " + clientPort + "\n" + "\tconnectionId: " + connectionId
                + "\n" + "\tdbName: " + dbName + "\n" + "\tlongTransactionId: " + longTransactionId + "\n"
                + "\tprotocol: " + protocol + "\n" + "\tserverIPAddress: " + serverIPAddress + "\n" + "\tserverName: "
                + serverName + "\n" + "\tserverPid: " + serverPid + "\n" + "\tserverPort: " + serverPort + "\n" + "\tuserName: "
                + userName + "\n" + "\tsessionName: " + sessionName;


    }


}
