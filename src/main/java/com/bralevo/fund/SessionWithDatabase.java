/*
 * Database-scoped session view. withDatabase returns another such view, and session() and
 * database() give the owning Session and name. The remaining methods query or arrange that
 * database's storage.
 */
package com.bralevo.fund;

public interface SessionWithDatabase extends ClassBuilder
{
    public SessionWithDatabase withDatabase( String dbName );

    // Class Methods:
    public ClassHandle locateClass( String className );

    public int diskFreePercent();

    // free disk space in KB
    public int diskFreeKb();

    public void cluster( String[] cls );

    public boolean isLoggingOn();

    public void partitionDb( String dbName, String ppName, int attrUID, int szLimitInMegs, PartitionInfo[] ptns );

    public int instanceCount( Handle hdl );

    public Session session();
    public String database();
}
