package com.bralevo.util;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

/**
 *  This class is used to measure statistics about connected databases.
 */

public class
VStatistics {

    /**
     * Used to indicate that an automatic statistics collection should occur
     * when a function is entered. This method is only to be used by
     * methods which have been automatically generated; it should not be
     * called by hand written code.
     */
    public static void autoStatsEnteringFunction(String functionName,
                                                 String databaseNames[])
    {
        // Every method in this class only delegates to FundSession, which does the actual
        // collection.
        FundSession._autoStatsEnteringFunction(functionName, databaseNames);
    }

    /**
     * Used to indicate that an automatic statistics collection should occur
     * when a function is exited. This method is only to be used by
     * methods which have been automatically generated; it should not be
     * called by hand written code.
     */
    public static void autoStatsExitingFunction(String functionName,
                                                 String databaseNames[])
    {
        FundSession._autoStatsExitingFunction(functionName, databaseNames);
    }

    /**
     * Writes automatically collected statistics of the given databases,
     * together with the given comments.
     */
public static void
autoStatsWrite(String dbNames[], String extras)
{
    FundSession._autoStatsWriteOnDBs(dbNames, extras);
}

    /**
     * Begins automatic collection of the given statistics on the given
     * databases, written to the output file.
     */
    public static void beginAutoCollectionOfStatistics(int statistics[],
                                                       String databaseNames[],
                                                       double sampleFrequency,
                                                       int statisticConstants[],
                                                       String outputFile)
    {
        FundSession._beginAutoCollectionOfStatistics(statistics,
                                                     databaseNames,
                                                     sampleFrequency,
                                                     statisticConstants,
                                                     outputFile);
    }

    /**
     * Begins automatic collection of all statistics on the given
     * databases, written to the output file.
     */
    public static void beginAutoCollectionOfAllStatistics(String databaseNames[],
                                                          double sampleFrequency,
                                                          int statisticConstants[],
                                                          String outputFile)
    {
        // Passing null for the statistics list means all statistics are collected.
        FundSession._beginAutoCollectionOfStatistics(null,
                                                     databaseNames,
                                                     sampleFrequency,
                                                     statisticConstants,
                                                     outputFile);
    }

    /**
     * Turn off all automatic collections.
     */
    public static void endAutoCollectionOfStatistics()
    {
        FundSession._endAutoCollectionOfStatistics();
    }

    /**
     * Returns lock, transaction and connection information of a database,
     * using the session of the current thread.
     */
    public static Object[][] getActivityInfo(String dbName,
                                             DBLockInfo lockInfo[],
                                             DBTransactionInfo transInfo[],
                                             DBConnectInfo connectInfo[])
    {
        // Activity info needs the session bound to the calling thread; if there is none,
        // VException 9814 is thrown.
        FundSession s = FundSession.sessionOfCurrentThread();
        if (s != null) {
            return s._getActivityInfo(dbName, lockInfo, transInfo, connectInfo);
        } else {
            throw new VException(9814);
        }
    }

    /**
     * Returns the lock part of the activity info, which is slot 0 of the array getActivityInfo
     * returns.
     */
    public static DBLockInfo[] getLockInfo(String dbName,
                                           DBLockInfo lockInfo[],
                                           DBTransactionInfo transInfo[],
                                           DBConnectInfo connectInfo[])
    {
        return (DBLockInfo[])getActivityInfo(dbName, lockInfo, transInfo, connectInfo)[0];
    }

    /**
     * Returns the transaction part of the activity info, which is slot 1 of the array
     * getActivityInfo returns.
     */
    public static DBTransactionInfo[] getTransactionInfo(String dbName,
                                                         DBLockInfo lockInfo[],
                                                         DBTransactionInfo transInfo[],
                                                         DBConnectInfo connectInfo[])
    {
        return (DBTransactionInfo[])getActivityInfo(dbName, lockInfo, transInfo, connectInfo)[1];
    }

    /**
     * Returns the connection part of the activity info, which is slot 2 of the array
     * getActivityInfo returns.
     */
    public static DBConnectInfo[] getConnectionInfo(String dbName,
                                                    DBLockInfo lockInfo[],
                                                    DBTransactionInfo transInfo[],
                                                    DBConnectInfo connectInfo[])
    {
        return (DBConnectInfo[])getActivityInfo(dbName, lockInfo, transInfo, connectInfo)[2];
    }

    /**
     * Gets the requested statistics for one database and connection.
     */
    public static double[] getStatistics(int statistics[], String databaseName,
                                         int connectionId)
    {
        return FundSession._getStatistics(statistics, databaseName, connectionId);
    }

    /**
     * Get all collected statistics of the given database and connection.
     */
    public static double[] getAllStatistics(String databaseName,
                                         int connectionId)
    {
        // A null statistics list requests every statistic.
        return FundSession._getStatistics(null, databaseName, connectionId);
    }

    /**
     * Turn off the collecting of the specified statistics.
     */
    public static void turnOffCollectionOfStatistics(int statistics[],
                                                     String databaseName,
                                                     int connectionId)
    {
        FundSession._turnOffCollectionOfStatistics(statistics, databaseName, connectionId);
    }

    /**
     * Turn off the collection of all statistics.
     */
    public static void turnOffCollectionOfAllStatistics(String databaseName,
                                                        int connectionId)
    {
        // A null statistics list switches off every statistic.
        FundSession._turnOffCollectionOfStatistics(null, databaseName, connectionId);
    }

    /**
     * Turn on collection of the specified statistics.
     */
    public static void turnOnCollectionOfStatistics(int statistics[],
                                                    String databaseName,
                                                    int connectionId)
    {
        FundSession._turnOnCollectionOfStatistics(statistics, databaseName, connectionId);
    }

    /**
     * Turn on collection of all statistics.
     */
    public static void turnOnCollectionOfAllStatistics(String databaseName,
                                                       int connectionId)
    {
        // A null statistics list switches on every statistic.
        FundSession._turnOnCollectionOfStatistics(null, databaseName, connectionId);
    }
}
