/*
 * Declares package-private native entry points for database administration (create, start, stop,
 * schema, replica, profile and comparison work) and loads their native library once, when the
 * class is first initialized. Each call takes a database name and usually an options array.
 * BEProfile reads a profile through readprofile with profile type 0 and turns the returned string
 * array into a table.
 */
package com.bralevo.util;

class CUtilApi {
    static {
      // Defaults to "2p", so the jvi80fe library is loaded when the property is unset; only "1p",
      // in any letter case, selects jvi80.
      String libMode = System.getProperty("bralevo.native.library", "2p");
      if (libMode.equalsIgnoreCase("1p")) {
          System.loadLibrary("jvi80");
      } else {
          System.loadLibrary("jvi80fe");
      }
      // Must follow loadLibrary, since no native method can be bound before its library is loaded;
      // if loading fails, the class fails to initialize and none of these calls can be made.
      initBralevo();
    }

    native static void initBralevo();
    native static void makedb(String dbName, String[] options);
    native static void createdb(String dbName, String[] options);
    native static void stopdb(String dbName, String[] options);
    native static void startdb(String dbName, String[] options);
    native static void removedb(String dbName, String[] options);
    native static void addvol(String dbName, String[] options);
    native static void defineschema(String dbName, String schema, String[] options);
    native static void evolveschema(String dbName, String schema, String[] options);
    native static void renameschema(String dbName, String schema, String[] options);
    native static void defineschemawithforce(String dbName, String schema, String[] options);
    native static Object[] comparedb(String dbName, String otherDbName, String[] options);
    native static void removereplica(String dbName, String[] options);
    native static void createreplica(String dbName, String replicaName, String[] options);
    native static void reorgdb(String dbName, String[] options);
    native static void ftstool(String dbName, String[] options);
    native static FTSStatus ftstoolgetrepstatus(String dbName, String[] options);
    native static void vcopydb(String dbName, String targetDbName, String[] options);
    native static void setdbid(String dbName, int dbId);
    native static void dbuser(String dbName, String[] options);
    native static void writeprofile(String dbName, int profileType, String[] profile);
    native static String[] readprofile(String dbName, int profileType);
    native static int dbid(String dbName, String[] options);
    native static void convertdb(String dbName, String[] options);
    native static Object comparedbs(String dbName, String otherDbName, String[] options);
    native static int comparedbsadvanced(String dbName, String otherDbName, String[] options, String option);
}
