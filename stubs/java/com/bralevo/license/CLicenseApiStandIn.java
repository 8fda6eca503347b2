// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.license;

import com.bralevo.fund.VException;

/**
 * Stand-in for the native methods of CLicenseApi (the licence check of the native library,
 * which can't be had). It holds no licence: every check is refused and no details are given.
 */
class CLicenseApiStandIn {

    static void initBralevo() {
    }

    static void liccheck(String component, int major, int minor, String server) {
        throw refused(component, major, minor);
    }

    static LicenseRecord licdetails(String component, int major, int minor, String server) {
        return null;
    }

    static void liccheckdbs(String component, int major, int minor, String[] dbNames) {
        throw refused(component, major, minor);
    }

    static VException refused(String component, int major, int minor) {
        return com.bralevo.standin.Admin.error(7185, "the stand-in holds no licence for " + component + " " + major + "." + minor);
    }
}
