package com.bralevo.license;

/**
 * Static entry points for license checks
 */
public class License {

    /**
     * Check if the requested component is OK for licensing
     *
     * @param componentName         name of component to check
     * @param componentMajorVersion major version of component to check
     * @param componentMinorVersion minor version of component to check
     * @param server                Bralevo server
     */
    public static void licCheck(String componentName, int componentMajorVersion, int componentMinorVersion, String server) {
        // Returns nothing; any result of the check comes from the native side.
        CLicenseApi.liccheck(componentName, componentMajorVersion, componentMinorVersion, server);
    }

    /**
     * Retrieve the license details for a component
     */
    public static LicenseRecord licDetails(String componentName, int componentMajorVersion, int componentMinorVersion, String server) {
        // Result comes straight from the native layer and is passed back as is.
        LicenseRecord licenseRecord = CLicenseApi.licdetails(componentName, componentMajorVersion, componentMinorVersion, server);
        return licenseRecord;
    }

    /**
     * checks that component is OK for the selected databases
     */
    public static void licCheckDBs(String componentName, int componentMajorVersion, int componentMinorVersion, String[] dbNames) {
        // The dbNames array is handed to the native call unchanged.
        CLicenseApi.liccheckdbs(componentName, componentMajorVersion, componentMinorVersion, dbNames);
    }
}
