package com.bralevo.odmg;

// The DatabaseAndThread class is used to record which
// thread has which Database as it's default.
class DatabaseAndThread {
    /**
     * The thread is stored as well as the key so unregisterDB can find the keys by scanning
     * values.
     */
    Database database;
    Thread thread;

    DatabaseAndThread(Database aDb, Thread aTh) {
        database = aDb;
        thread = aTh;
    }
}
