package com.bralevo.license;

/**
 * License level checking
 */
class CLicenseApi {

    static {
        // Pick the native library variant from the bralevo.native.library property
        String libMode = System.getProperty("bralevo.native.library", "2p");

        // Any value other than "1p", the "2p" default included, loads jvi80fe.
        if(libMode.equalsIgnoreCase("1p")) {
            System.loadLibrary("jvi80");
        }
        else {
            System.loadLibrary("jvi80fe");
        }

        // Runs once on class load after the library is present; a missing library fails class
        // initialisation before any native call.
        initBralevo();
    }

    /**
     * Initialise the Bralevo native layer
     */
    static native void initBralevo();

    /**
     * Check if the requested component is OK for licensing
     *
     * @param componentName         name of component to check
     * @param componentMajorVersion major version of component to check
     * @param componentMinorVersion minor version of component to check
     * @param server                Bralevo server
     */
    static native void liccheck(String componentName, int componentMajorVersion, int componentMinorVersion, String server);

    /**
     * Get License details
     *
     * @return Detailed license records for the specified criteria
     */
    static native LicenseRecord licdetails(String componentName, int componentMajorVersion, int componentMinorVersion, String server);

    /**
     * Checks that the component is OK for the specified databases
     */
    static native void liccheckdbs(String componentName, int componentMajorVersion, int componentMinorVersion, String[] dbNames);
}
