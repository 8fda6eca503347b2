// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.internal.nlicense;

/**
 * Stand-in for the native methods of CNLicense (the licence lookup of the native library, which
 * can't be had). It holds no licence, so it gives none.
 */
class CNLicenseStandIn {

    static void initBralevo() {
    }

    static String getJNILicense(String host) {
        return null;
    }
}
