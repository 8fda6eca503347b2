package com.bralevo.util;

/**
 * This class contains detailed information about running databases.
 * <p>
 * The information includes:
<ul>
<li> Database name
</ul>
 * <p>
 */
public class ActiveDatabaseInfo {

    /*package*/ String dbName;

    // constructor
    public ActiveDatabaseInfo(String thedbName) {
        // The name is stored as given; a null name is kept and printed as "null" by toString.
        dbName = thedbName;
    }

    /**
     * Returns the database name.
     */
    public String getDBName() {
        return dbName;
    }

    public String toString() {
      // Diagnostic text only; the tab keeps the label aligned with other info dumps.
      return "DB name\t = " + dbName;
    }
}
