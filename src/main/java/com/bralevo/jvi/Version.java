/*
 * Holds fixed build metadata for the product and serves it through the IVersion getters, while
 * main prints the combined report built by toString. Every value is set in a field initialiser and
 * never changed, so every instance reports the same data. The two numeric fields are kept as ints
 * and turned into text by their getters, so every getter returns a String except the boolean build
 * flag.
 */
package com.bralevo.jvi;

import com.bralevo.common.IVersion;

/**
 * JVI Version information class
 */


public class Version implements IVersion {

    /**
     * Version number in MAJOR.MINOR.TYPE format e.g. 8.0.1
     */
    private String VERSION_NUMBER = "8.0.1";

    /**
     * Build date
     */
    private String BUILD_DATE = "Wed Jun  8 20:02:56 EDT 2011";

    /**
     * Patch level
     */
    private int PATCH_LEVEL = 6;

    /**
     * Build number
     */
    private int BUILD_NUMBER = 1226;

    /**
     * Bugs fixed
     */
    private String BUGS_FIXED =
            "\n" +
                    " \n" +
                    " 23870 TransSession.getClosure() followed by TransSession.makeTransient() does not seem to cover all paths \n" +
                    " 23680 Serializing a transient PC object with unresolved SCO/FCO members throws NPE \n" +
                    " 23422 Some important JVI API do not use groupRead functionality \n" +
                    " 24120 Memory leak in VBackupManager \n" +
                    " 24992 Cannot derive class from com.bralevo.odmg3.MapOfObject \n" +
                    " 23548 JVM crash in com_bralevo_fund_Capi_gdeleteobjs \n" +
                    " 22912 JVI refreshObjects() locks TransSession first which leads to a deadlock \n" +
                    " 25473 Enhancer changes class file format in some cases \n" +
                    " 25534 ODMG Collection ListOfObject.sublist(..) not tracked \n" +
                    " 25310 ODMG Collections SetOfObject, BagOfObject, ListOfObject and ArrayOfObject doesn't track Iterator.remove() \n" +
                    " 25438 persistent fields defined with interfaces Collection, List, Set, SortedSet, NavigableSet, Map, SortedMap, NavigableMap and AbstractCollection, " +
                    "AbstarctSet, AbstractList, AbstractMap don't get tracked \n" +
                    " 25319 VCollection doesn't overwrite/implement hashcode() and equals() \n" +
                    " 25306 MapOfObject doesn't behave correctly if e.g. keySet.remove() is called \n" +
                    " 25245 ListOfObject, BagOfObject and SetOfObject doesn't throw E5006 on Iterator.next() or List.get(0) \n" +
                    " 25238 accessing a java.util.Map implementations throws E5006 when it contains a deleted Object \n" +
                    " 25243 accessing a java.util.HashSet & java.util.LinkedHashSet implementations throws E5006 when it contains a deleted Object \n" +
                    " 25213 key-object in MapOfObject is treated differently then value-object \n" +
                    " 25551 Tracked Collection's doesn't throw E5006 in toArray when they contain a deleted Object \n" +
                    " 25500 JVI Eclipse plugin only works on Windows \n" +
                    " 19524 MapOfObjects are not freeing/releasing from the cache like other objects do \n" +
                    " 25688 changes to persistent Array fields are not tracked \n" +
                    " 25325 add a LRU cache as Jod Table \n" +
                    " 25608 add a resolve hook for Jod when Object is resolved/retrieved from JodCache \n" +
                    " 25805 Tracked Collection Factory always wraps Collection even when it is a Persistent Capable \n" +
                    " 25814 Tracked Collection implementations shall implement Serializable \n" +
                    " 25722 add an automatic remove of dangling references in collections \n" +
                    " 24143 Array of Java Collection classes cause java.lang.VerifyError \n" +
                    " 25886 TrackedVector and TrackedStack doesn't throw E5006 in copyInto(Object[])" +
                    "when it contains a deleted Object \n" +
                    " 25876 32/64 bit detection in JVI fails for some Java VM's \n" +
                    " 25724 investigate and add logging facility to JVI \n" +
                    " 25725 add logging information when dangling references gets removed from collections \n" +
                    " 25887 LargeVector.indexOf(..) throws E5006, which is different behaviour to VVector and DVector \n" +
                    " 25576 WHERE x EXISTS IN (Class)_myClass->collection AS Class2 generates E5494 QRY_NULL_DOMAIN_ATTRIBUTE \n" +
                    " 23354 VM Crash while creating Query due to too long database name \n" +
                    " 24174 DBUtility.writeFEProfile(..) crashs JavaVM in case database name is null \n" +
                    " 24997 o_chkconnstatus(o_dbname) didn't accept empty database name as all \n" +
                    " 26147 DefineClass does not accept username and password \n" +
                    " 26438 java.lang.ClassCastException with java.util.HashMap \n" +
                    "  \n";

    /**
     * Enjin version
     */
    private String ENJIN_VERSION = "2.2";

    /**
     * If true this is an Enjin build
     */
    private boolean ENJIN_BUILD = false;

    /**
     * Copyright from year
     */
    private String COPYRIGHT_FROM_YEAR = "1988";

    /**
     * Copyright to year
     */
    private String COPYRIGHT_TO_YEAR = "2009";

    /**
     * Get build version
     */
    public String getVersionNumber() {
        // Returns only the MAJOR.MINOR.TYPE part; patch level and build number are kept separately
        // and joined to it in toString.
        return VERSION_NUMBER;
    }

    /**
     * Get the build date
     */
    public String getBuildDate() {
        // Returns the stored text as is; no parsing or formatting is applied.
        return BUILD_DATE;
    }

    /**
     * Get product patch level
     */
    public String getPatchLevel() {
        // The patch level is stored as an int and converted here, so 6 comes back as the string
        // "6".
        return String.valueOf(PATCH_LEVEL);
    }

    /**
     * Get product build number
     */
    public String getBuildNumber() {
        // Converted the same way as the patch level, so 1226 comes back as "1226".
        return String.valueOf(BUILD_NUMBER);
    }

    /**
     * Information about bugs fixed
     *
     * @return bug fixing information
     */
    public String getBugsFixedInfo() {
        // Returns a single string with one entry per line, framed by blank lines; toString appends
        // it after its label without further formatting.
        return BUGS_FIXED;
    }

    /**
     * Get the Enjin base version
     *
     * @return enjin base version
     */
    public String getEnjinVersion() {
        // This base version string is separate from VERSION_NUMBER and does not appear in
        // toString.
        return ENJIN_VERSION;
    }

    /**
     * Returns true if the product is Enjin build
     *
     * @return true if the product is build on Enjin, false otherwise
     */
    public boolean isEnjinBuild() {
        // Returns the fixed flag, which is false here, so every call gives the same answer.
        return ENJIN_BUILD;
    }

    /**
     * The year from when Bralevo code copyright applies
     *
     * @return From year
     */
    public String getCopyrightFromYear() {
        // The year is kept as a string and returned without conversion.
        return COPYRIGHT_FROM_YEAR;
    }

    /**
     * The year up to when Bralevo copyright applies
     *
     * @return To year
     */
    public String getCopyrightToYear() {
        // Returned as a string like the start year; the two are not compared or checked against
        // each other.
        return COPYRIGHT_TO_YEAR;
    }

    /**
     * Return the version string
     */
    @Override
    public String toString() {
        // Builds the report line by line; the version line joins number, patch level and build
        // number with dots, so 8.0.1, 6 and 1226 give 8.0.1.6.1226.
        StringBuilder out = new StringBuilder();
        out.append("Version        : ").append(getVersionNumber()).append(".").append(getPatchLevel()).append(".").append(getBuildNumber()).append("\n");
        out.append("Build Date     : ").append(getBuildDate()).append("\n");
        // An empty line separates the version and date block from the bug list.
        out.append("\n");
        // The bug text begins with its own line breaks, so its entries start below the label
        // rather than beside it.
        out.append("Bug Fixes      : ").append(getBugsFixedInfo());

        return out.toString();
    }

    /**
     * Prints the version information
     */
    public static void main(String[] arg) throws Throwable {
        // A fresh instance needs no setup, because all values come from field initialisers.
        Version thisVersion = new com.bralevo.jvi.Version();

        // Prints the whole report, bug list included, to standard output.
        System.out.println(thisVersion.toString());
    }
}
