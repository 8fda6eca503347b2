/*
 * Holds one license record: the constructor takes all seven values in a fixed order, and each
 * getter returns its field unchanged. The fields have package access, so code in the same package
 * can still change them after construction.
 */
package com.bralevo.license;

public class LicenseRecord {

    String productName;
    String licenseType;
    String expiryDate;
    String componentName;
    int componentMajorVersion;
    int componentMinorVersion;
    String usage;

    /**
     * Constructor
     */
    public LicenseRecord(String prodName, String licType, String expDate, String compName, int compMajorVersion, int compMinorVersion, String usg) {
        productName = prodName;
        licenseType = licType;
        expiryDate = expDate;
        componentName = compName;
        componentMajorVersion = compMajorVersion;
        componentMinorVersion = compMinorVersion;
        usage = usg;
    }

    /**
     * get product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Get license type
     */
    public String getLicenseType() {
        return licenseType;
    }

    /**
     * The expiry date is kept as text exactly as given; no date parsing or validation happens
     * here.
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * get component name
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * get major version
     */
    public int getComponentMajorVersion() {
        return componentMajorVersion;
    }

    /**
     * get minor version
     */
    public int getComponentMinorVersion() {
        return componentMinorVersion;
    }

    /**
     * get usage
     */
    public String getUsage() {
        return usage;
    }
}
