// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util;

import com.bralevo.standin.Store;

/**
 * Stand-in for the native methods of CUtilApi (the database administration library, which
 * can't be had), over the stand-in database of com.bralevo.standin.
 */
class CUtilApiStandIn {

    static void initBralevo() {
    }

    static void makedb(String db, String[] options) {
        Store.make(db);
    }

    static void createdb(String db, String[] options) {
        Store.create(db);
    }

    static void removedb(String db, String[] options) {
        Store.remove(db);
    }
}
