package com.bralevo;

import com.bralevo.common.IVersion;
import com.bralevo.util.DBUtility;

/**
 * Reports versions of the installed modules by loading each module's Version class by name, where
 * a module is present only if its class loads.
 */
public class Info {

    static IVersion jvi_version;
    static IVersion vec_version;
    static IVersion sync_version;
    static IVersion var_version;
    static IVersion vxml_version;
    static IVersion vfc_version;

    /**
     * Returns the version number of a component, the parameter is one of the following:
     * <p/>
     * "jvi", "ejb", "sync", "var", "vxml", "vfc" for the module version number,
     * "odbms" for the database version.
     * Returns null if the component is unknown or not available.
     */

    public static String getVersionNumber(String s) {
        // Every call reloads all version objects, so a module added to the classpath later is
        // still picked up.
        init();
        // A null s throws a NullPointerException here, while an unknown name falls through and
        // returns null.
        if (s.equals("jvi")) {
            if (jvi_version != null) {
                return jvi_version.getVersionNumber();
            }
        } else if (s.equals("ejb")) {
            if (vec_version != null) {
                return vec_version.getVersionNumber();
            }
        } else if (s.equals("sync")) {
            if (sync_version != null) {
                return sync_version.getVersionNumber();
            }
        } else if (s.equals("var")) {
            if (var_version != null) {
                return var_version.getVersionNumber();
            }
        } else if (s.equals("vxml")) {
            if (vxml_version != null) {
                return vxml_version.getVersionNumber();
            }
        } else if (s.equals("vfc")) {
            if (vfc_version != null) {
                return vfc_version.getVersionNumber();
            }
        } else if (s.equals("odbms")) {
            return DBUtility.bralevoVersion();
        }
        return null;
    }

    public static void main(String[] args) {
        init();
        // The jvi Version class must load; otherwise this and the next line throw a
        // NullPointerException.
        jvi_version.getEnjinVersion();
        if (jvi_version.isEnjinBuild()) {
            // this is an Enjin build. print Enjin version info
            println("\t\tEnjin " + jvi_version.getEnjinVersion() + " Version Info utility.\n" + "\t\tCopyright (c) " + jvi_version.getCopyrightFromYear() + "-" + jvi_version.getCopyrightToYear() + " Example Systems Ltd");
            println(jvi_version.toString());

        } else {
            // jvi-only build, print jvi info and exit now
            println("JVI " + jvi_version.getVersionNumber() + " Version Info utility.\n" + "Copyright (c) " + jvi_version.getCopyrightFromYear() + "-" + jvi_version.getCopyrightToYear() + " Example Systems Ltd" + "\n");
            println(jvi_version.toString());
            System.exit(0);
        }
        if (vec_version != null) {
            println(vec_version.toString());
        }
        if (sync_version != null) {
            println(sync_version.toString());
        }
        if (var_version != null) {
            println(var_version.toString());
        }
        if (vxml_version != null) {
            println(vxml_version.toString());
        }
        if (vfc_version != null) {
            println(vfc_version.toString());
        }
    }

    // -------------------------------------------------------------------------
    // private stuff
    // -------------------------------------------------------------------------

    private static IVersion createInstance(String c) {
        /**
         * creates an instance of the Version object of the module whose suffix is
         * represented by "c". For example, if "c" is "ejb" the method will attempt
         * to instantiate the com.bralevo.ejb.Version class. If the class cannot be
         * found, no instance will be made.
         */
        IVersion version_instance = null;
        try {
            // For example, c = "ejb" loads com.bralevo.ejb.Version, which needs a public
            // no-argument constructor.
            Class cls = Class.forName("com.bralevo." + c + ".Version");
            version_instance = (IVersion) cls.newInstance();
        } catch (Throwable t) {
        }
        return version_instance;
    }

    private static void init() {
        jvi_version = createInstance("jvi");
        vec_version = createInstance("ejb");
        sync_version = createInstance("sync");
        var_version = createInstance("var");
        vxml_version = createInstance("vxml");
        vfc_version = createInstance("vfc");
    }

    private static void println(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
