package com.bralevo.util.volume;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

import java.util.Properties;

/**
 * The Volumes class is used to retrieve the 
 * information stored in the Bralevo volumes.
 * 
 */

public class Volumes {


    static {
        // Defaults to "2p", so any value other than "1p" (case-insensitive) loads the jvi80fe
        // library.
        String libMode = System.getProperty("bralevo.native.library", "2p");
        if (libMode.equalsIgnoreCase("1p")) {
            System.loadLibrary("jvi80");
        } else {
            System.loadLibrary("jvi80fe");
        }
        // Native initialisation runs once, after the library is loaded and before any getVolumes
        // call.
        initBralevo();

        // Flag values are powers of two, so separate types occupy distinct bits; ALLVOL_INFO
        // selects every volume type.
        SYSVOL_INFO  = 1;
        DATAVOL_INFO = 2;
        LLOGVOL_INFO = 4;
        PLOGVOL_INFO = 8;
        ALLVOL_INFO  = 16;
    }

    /**
     * These are assigned in the static block above; declaring them without initialisers keeps
     * those values, since no later initialiser overwrites them.
     */
    private static int SYSVOL_INFO;
    private static int DATAVOL_INFO;
    private static int LLOGVOL_INFO;
    private static int PLOGVOL_INFO;
    private static int ALLVOL_INFO;

    static native void initBralevo();

    /**
     * Returns VolumeInfo subclass instances; the callers cast each element according to the
     * requested type.
     */
    static native Object[] getVolumes(String dbName, int type);

    /**
     * Get all data / system / WAL volumes
     * @param dbName Name of the database
     * @param properties The properties of database
     * @throws VException Database not defined or not supplied
     * @return All data / system / WAL volumes
     */
    public static VolumeInfo[] getAllVolumes(String dbName, Properties properties){
        // Each call opens and closes a session if the current thread has none.
        VolumeInfo[] vinfo = getSpecificVolumes(dbName, properties, ALLVOL_INFO);
        return vinfo;
    }

    /**
     * Get information pertaining to the specified volume type
     * @param dbName Name of the database
     * @param properties The properties of database
     * @param volType Volume type of data / system / WAL
     * @throws VException Database not defined or not supplied
     * @return Specific volume information or all volume information if volType is ALL
     */
    private static VolumeInfo[] getSpecificVolumes(String dbName, Properties properties, int volType) {

        VolumeInfo[] vinfo = null;

        // A null database name fails before any session or native work is attempted.
        if (dbName == null){
            throw new VException(5802);
        }

        // The caller's Properties object, when given, is modified: "database" is overwritten with
        // dbName.
        if (properties == null)
            properties = new Properties();

        // An existing session on this thread is reused and left open; only one created here is
        // ended below.
        FundSession session = FundSession.sessionOfCurrentThread();
        boolean created = false;
        properties.put("database", dbName);
        try {

            if (session == null) {
                session = new FundSession(properties);
                created = true;
            }
            // The native call is made while a session is present on this thread.
            Object []result = getVolumes(dbName, volType);

            // A null result from the native call would throw NullPointerException here.
            vinfo = new VolumeInfo[result.length];

            for(int i = 0; i < result.length; i++) {
                vinfo[i] = (VolumeInfo) result[i];
            }

        } finally {
            // Cleanup runs on every exit, including when the native call or the cast throws.
            if (created && session != null) {
                if (session.isActive()) {
                    try {
                        // The session is made current before ending it, since endSession acts on
                        // the current session.
                        session.setSession();
                        session.endSession();
                    } catch(VException e) {
                        try {
                            // closing failed, kill the session instead
                            session.endSession(2048);
                        } catch (VException ee) {
                            // A failure of the forced end propagates and replaces any exception
                            // from the try block.
                            throw ee;
                        }
                    }
                }
            }
        }
        return vinfo;
    }

    /**
     * Get all data volumes
     * @param dbName Name of the database
     * @param properties The properties of database
     * @throws VException No database exception
     * @return All data volumes
     */
    public static DataVolumeInfo[] getDataVolume(String dbName, Properties properties){
        // Each element must be a DataVolumeInfo, otherwise the cast throws ClassCastException.
        VolumeInfo [] result = getSpecificVolumes(dbName, properties, DATAVOL_INFO);

        DataVolumeInfo[] dvol = new DataVolumeInfo[result.length];

        for(int i = 0; i < result.length; i++) {
            dvol[i] = (DataVolumeInfo)result[i];
        }

        return dvol;
    }

    /**
     * Get the logical log volume
     * @param dbName Name of the database
     * @param properties The properties of database
     * @throws VException No database exception
     * @return The logical log volume
     */
    public static LogicalLogVolumeInfo getLogicalLogVolume(String dbName, Properties properties){
        // Only the first entry is returned; an empty result throws ArrayIndexOutOfBoundsException.
        return (LogicalLogVolumeInfo)getSpecificVolumes(dbName, properties, LLOGVOL_INFO)[0];
    }

    /**
     * Get the physical log volume
     * @param dbName Name of the database
     * @param properties The properties of database
     * @throws VException No database exception
     * @return The physical log volume
     */
    public static PhysicalLogVolumeInfo getPhysicalLogVolume(String dbName, Properties properties){
        // Only the first entry is returned; an empty result throws ArrayIndexOutOfBoundsException.
        return (PhysicalLogVolumeInfo)getSpecificVolumes(dbName, properties, PLOGVOL_INFO)[0];
    }

    /**
     * Get the system volume
     * @param dbName Name of the database
     * @param properties The properties of database
     * @throws VException No database exception
     * @return The system volume
     */
    public static SystemVolumeInfo getSystemVolume(String dbName, Properties properties){
        // Only the first entry is returned; an empty result throws ArrayIndexOutOfBoundsException.
        return (SystemVolumeInfo)getSpecificVolumes(dbName, properties, SYSVOL_INFO)[0];
    }

}
